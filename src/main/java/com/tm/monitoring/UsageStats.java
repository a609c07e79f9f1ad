package com.tm.monitoring;

import android.database.Cursor;
import android.provider.CallLog;

/**
 * Voice and SMS usage over a time range, read from the call log and the SMS provider. Distinct
 * from com.tm.core.UsageStats, which serves the usage screen.
 */
public final class UsageStats {

	UsageStats() {
	}

	/**
	 * {answered calls, voice seconds} of incoming and outgoing calls dated in [from, to).
	 */
	public static int[] voiceUsage(long from, long to) {
		int[] sums = sumCalls(from, to);
		return new int[] { sums[0], sums[1] + sums[2] };
	}

	/**
	 * {outgoing seconds, incoming seconds} of calls dated in [from, to).
	 */
	public static int[] voiceUsageAbsolute(long from, long to) {
		int[] sums = sumCalls(from, to);
		return new int[] { sums[1], sums[2] };
	}

	/**
	 * {out, in}: sent and received SMS segments in [from, to).
	 */
	public static int[] smsUsage(long from, long to) {
		return SmsTotals.countInRange(from, to);
	}

	/**
	 * {answered calls, outgoing seconds, incoming seconds}; zeros when the call log cannot be
	 * read.
	 */
	private static int[] sumCalls(long from, long to) {
		int[] sums = new int[3];
		try {
			Cursor cursor = ErrorReporter.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls.TYPE, CallLog.Calls.DURATION },
					CallLog.Calls.DATE + " >= ? AND " + CallLog.Calls.DATE + " < ?",
					new String[] { String.valueOf(from), String.valueOf(to) }, null);
			while (cursor.moveToNext()) {
				int type = cursor.getInt(0);
				int seconds = cursor.getInt(1);
				if (type == CallLog.Calls.OUTGOING_TYPE) {
					sums[1] += seconds;
				} else if (type == CallLog.Calls.INCOMING_TYPE) {
					sums[2] += seconds;
				} else {
					continue;
				}
				if (seconds > 0) {
					sums[0]++;
				}
			}
			cursor.close();
		} catch (Exception ex) {
			ErrorReporter.report(ex);
		}
		return sums;
	}
}
