package com.tm.monitoring;

import com.tm.quota.PeriodUtil;
import com.tm.quota.StringUtil;

/**
 * Records the voice seconds of today and yesterday into the usage store as daily counters of
 * type 1 (voice), subtype 0 outgoing and 1 incoming. They feed the calls chart.
 */
final class UsageMonitor {
	static final int	TYPE_VOICE	= 1;

	final void update() {
		long today = StringUtil.startOfDay(System.currentTimeMillis());
		// Yesterday too, for calls that started before midnight and were logged after it.
		for (long day = PeriodUtil.addDays(today, -1); day <= today; day = PeriodUtil.addDays(day, 1)) {
			int[] seconds = UsageStats.voiceUsageAbsolute(day, PeriodUtil.addDays(day, 1));
			for (int subtype = 0; subtype < 2; subtype++) {
				SmsCounter counter = new SmsCounter(TYPE_VOICE, subtype);
				counter.timestamp = day;
				counter.count = seconds[subtype];
				ErrorReporter.getUsageStore().record(counter);
			}
		}
	}
}
