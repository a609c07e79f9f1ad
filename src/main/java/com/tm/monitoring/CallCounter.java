/*
 * Checks call time against four optional voice limits (monthly, daily, weekly and a custom period)
 * and signals when a warning threshold or a limit is crossed. The constructor loads limits,
 * enabled flags, start days and stored reached markers from the call preferences. checkLimits then
 * runs the month, day, week and custom checks in that order. Each check counts call seconds from
 * its period start and compares them with the limit in minutes times 60. A reached marker of -1
 * means not reached; otherwise it records the calendar month, date or week the limit was hit in,
 * and it is cleared once that period has passed.
 */
package com.tm.monitoring;

import android.content.SharedPreferences;

import com.tm.config.Config;
import com.tm.quota.PeriodUtil;
import com.tm.settings.prefs.CallPreferences;

import java.util.Calendar;
import java.util.Date;

public final class CallCounter {
	public final String			name					= "CallCounter";

	/**
	 * Day of month on which the monthly period begins, compared against Calendar.DATE.
	 */
	private int					monthStartDay			= 1;
	/**
	 * Limits are stored in minutes and multiplied by 60 before being compared with call seconds,
	 * so 100 becomes 6000.
	 */
	private long				monthLimit;
	private boolean				monthLimitEnabled;
	/**
	 * Epoch milliseconds when the monthly limit was hit, or -1.
	 */
	private long				monthReachedTime;

	/**
	 * Holds a Calendar.DAY_OF_WEEK value where 1 is Sunday, which is why the stored setting is
	 * incremented on load.
	 */
	private int					weekStartDay			= 0;
	private long				weekLimit;
	private int					customStartDay			= 0;
	private long				customLimit;
	private boolean				customLimitEnabled;
	private int					customNumberDays;
	private long				customReachedTime;

	private boolean				dayLimitEnabled;
	private long				weekReachedTime;
	private long				dayReachedTime;
	
	private boolean				weekLimitEnabled;
	private long				dayLimit;
	/**
	 * The reached markers are -1 while unreached. The day marker holds the Calendar.DATE of the
	 * reach, month and custom hold a Calendar.MONTH, and week holds a Calendar.WEEK_OF_YEAR.
	 */
	private int					dayReached;
	private int					customReached;
	private int					monthReached;
	private int					weekReached;

	SharedPreferences			prefs					= null;

	public CallCounter() {
		final SharedPreferences calls = CallPreferences.getPreferences();
		prefs = calls;
		monthLimit = calls.getLong("PREF_VOICELIMIT_MONTH", 0);
		monthLimitEnabled = calls.getBoolean("PREF_VOICELIMIT_MONTH_ENABLED", false);
		monthStartDay = calls.getInt("PREF_STARTDAY_MONTH_VOICE", 1);
		monthReached = calls.getInt("PREF_VOICELIMIT_MONTH_REACHED", -1);

		weekLimit = calls.getLong("PREF_VOICELIMIT_WEEK", 0);
		weekLimitEnabled = calls.getBoolean("PREF_VOICELIMIT_WEEK_ENABLED", false);
		weekStartDay = calls.getInt("PREF_STARTDAY_WEEK_VOICE", 1);
		// Shifts the stored setting into Calendar numbering: the default 1 becomes 2,
		// Calendar.MONDAY, and a setting of 0 becomes Sunday.
		weekStartDay++;
		weekReached = calls.getInt("PREF_VOICELIMIT_WEEK_REACHED", -1);

		dayLimit = calls.getLong("PREF_VOICELIMIT_DAY", 0);
		dayLimitEnabled = calls.getBoolean("PREF_VOICELIMIT_DAY_ENABLED", false);
		dayReached = calls.getInt("PREF_VOICELIMIT_DAY_REACHED", -1);
		
		customLimit = calls.getLong("PREF_VOICELIMIT_CUSTOM", 0);
		customLimitEnabled = calls.getBoolean("PREF_VOICELIMIT_CUSTOM_ENABLED", false);
		customStartDay = calls.getInt("PREF_STARTDAY_CUSTOM_VOICE", 1);
		customReached = calls.getInt("PREF_VOICELIMIT_CUSTOM_REACHED", -1);
		customNumberDays = calls.getInt("PREF_NUMBERDAY_CUSTOM_VOICE", 1);
		
		// Reach times always start at -1 here, even when a stored marker says the limit was
		// already reached.
		monthReachedTime = -1;
		weekReachedTime = -1;
		dayReachedTime = -1;
		customReachedTime = -1;
	}

	/**
	 * Takes the second element of the voice usage array for the range, which the callers treat as
	 * seconds. Yields 0 when usage statistics are unavailable or no array comes back.
	 */
	private static int countCallSeconds(long min, long max) {
		int callSeconds = 0;
		int[] usage = null;

		// get calls
		if (ErrorReporter.getUsageStats() != null)
			usage = UsageStats.voiceUsage(min, max);

		// check if entries could be found
		if (usage != null) {
			callSeconds = usage[1];
		}
		return callSeconds;
	}

	/**
	 * Fires the early warning once: with a warning percent above 0, the warning armed and the
	 * limit not marked reached, it disarms the warning and returns whichLimit when current reaches
	 * that share of limit, else 0. Example: limit 6000 and 80 percent give a threshold of 4800.0,
	 * so 4800 returns whichLimit and 4799 returns 0.
	 */
	private static int checkLimit(long current, long limit, long reached, int whichLimit) {
			float percent = CallPreferences.getLimitWarningPercent();
			if (percent > 0)
			{
				if (CallPreferences.isLimitWarningArmed() && (current >= limit * (percent * 0.01)) && reached == -1)
				{
					CallPreferences.setLimitWarningArmed(false);
					return whichLimit;
				}
			}
			
			return 0;
	}
	
	/**
	 * Each block runs only when ErrorReporter.getBattery() returns an object and its own limit is
	 * enabled and above 0. A block calls onLimitReached when its call seconds are above 0 and
	 * either the warning fired or the full limit was first reached. callSeconds and whichLimit are
	 * reset before each later block, so one period's result cannot trigger another's report.
	 */
	public final void checkLimits() {
		// check limit
		Date dateNow;
		int endMoment = -1;
		long callSeconds = 0;
		final Battery battery = ErrorReporter.getBattery();
		// 0 means nothing to report; otherwise the code of the limit hit: 5 day, 6 month, 7 week,
		// 8 custom.
		int whichLimit = 0;
		
		if (battery != null) {
			final SharedPreferences calls = CallPreferences.getPreferences();
			// Re-reads the monthly settings into the counter held by the battery object; the test
			// below reads this instance's fields.
			battery.callCounter.monthLimit = calls.getLong("PREF_VOICELIMIT_MONTH", 0);
			battery.callCounter.monthLimitEnabled = calls.getBoolean("PREF_VOICELIMIT_MONTH_ENABLED", false);
			battery.callCounter.monthStartDay = calls.getInt("PREF_STARTDAY_MONTH_VOICE", 1);
			
			if (monthLimitEnabled && monthLimit > 0) {
				// get min and max range for months
				final long min = PeriodUtil.getMonthStart(Config.getClock(), monthStartDay);
				final long max = Config.getClock().now();

				// count calls
				callSeconds = countCallSeconds(min, max);
				// When the full limit is also crossed, the branch below overrides whichLimit and
				// re-arms the warning; the set marker then keeps checkLimit returning 0 until the
				// period resets.
				whichLimit = checkLimit(callSeconds, this.monthLimit * 60, this.monthReached, 6);
				// check if the monthly limit is reached
				if ((callSeconds >= monthLimit * 60) && monthReached == -1) {
					whichLimit = 6;

					// save time of reach
					endMoment = Calendar.getInstance().get(Calendar.MONTH);
					dateNow = new Date();
					monthReachedTime = dateNow.getTime();
					// check if month change while this month
					if (Calendar.getInstance().get(Calendar.DATE) < monthStartDay) {
						final Calendar calendar = Calendar.getInstance();
						// decrement
						calendar.add(Calendar.MONTH, -1);
						endMoment = calendar.get(Calendar.MONTH);
					}
					monthReached = endMoment;

					// save settings
					battery.saveMonthLimitState();
					CallPreferences.setLimitWarningArmed(true);
				}

				// check if month change after this month
				final Calendar calendar = Calendar.getInstance();
				if (calendar.get(Calendar.DATE) < monthStartDay) {
					// decrement
					calendar.add(Calendar.MONTH, -1);
					if (monthReached != calendar.get(Calendar.MONTH)) {
						monthReached = -1;
						monthReachedTime = -1;

						// save settings
						battery.saveMonthLimitState();
					}
				} else if (monthReached >= 0 && monthReached != calendar.get(Calendar.MONTH)) {
					monthReached = -1;
					monthReachedTime = -1;

					// save settings
					CallPreferences.setLimitWarningArmed(true);
					battery.saveMonthLimitState();
				}
			} // endif
			
			if (callSeconds > 0 && whichLimit > 0)
				ErrorReporter.getInstance().onLimitReached();
		}

		final Battery battery1 = ErrorReporter.getBattery();
		if (battery1 != null) {
			callSeconds = 0;
			whichLimit = 0;
			final SharedPreferences calls = CallPreferences.getPreferences();
			battery1.callCounter.dayLimit = calls.getLong("PREF_VOICELIMIT_DAY", 0);
			battery1.callCounter.dayLimitEnabled = calls.getBoolean("PREF_VOICELIMIT_DAY_ENABLED", false);

			if (this.dayLimitEnabled && dayLimit > 0) {
				// get min and max range for the day
				final long min = PeriodUtil.getTodayStart(Config.getClock());
				final long max = Config.getClock().now();

				// count calls
				callSeconds = countCallSeconds(min, max);
				
				whichLimit = checkLimit(callSeconds, this.dayLimit * 60, this.dayReached, 5);
				
				// check if the daily limit is reached
				if ((callSeconds >= dayLimit * 60) && dayReached == -1) {
					whichLimit = 5;

					// save time of reach
					endMoment = Calendar.getInstance().get(Calendar.DATE);
					dateNow = new Date();
					dayReached = endMoment;
					dayReachedTime = dateNow.getTime();
				}

				// check if the day changed
				if (dayReached >= 0 && dayReached != Calendar.getInstance().get(Calendar.DATE)) {
					dayReached = -1;
					dayReachedTime = -1;

					// save settings
					CallPreferences.setLimitWarningArmed(true);
				}
				
				// The daily marker and time are written to the call preferences on every run of
				// this block, taken from the counter held by the battery object.
				CallPreferences.setVoiceDayLimitReached(battery1.callCounter.dayReached);
				CallPreferences.setVoiceDayLimitReachedTime(battery1.callCounter.dayReachedTime);
			} // endif
			
			if (callSeconds > 0 && whichLimit > 0)
				ErrorReporter.getInstance().onLimitReached();
		}
		

		final Battery battery2 = ErrorReporter.getBattery();
		if (battery2 != null) {
			callSeconds = 0;
			whichLimit = 0;
			final SharedPreferences calls = CallPreferences.getPreferences();
			battery2.callCounter.weekLimit = calls.getLong("PREF_VOICELIMIT_WEEK", 0);
			battery2.callCounter.weekLimitEnabled = calls.getBoolean("PREF_VOICELIMIT_WEEK_ENABLED", false);
			// Same one-step shift into Calendar.DAY_OF_WEEK numbering as in the constructor.
			battery2.callCounter.weekStartDay = calls.getInt("PREF_STARTDAY_WEEK_VOICE", 1) + 1;

			if (weekLimitEnabled && weekLimit > 0) {
				// get min and max range for weeks
				final long min = PeriodUtil.getWeekStart(Config.getClock(), weekStartDay);
				final long max = Config.getClock().now();

				// count calls
				callSeconds = countCallSeconds(min, max);
				
				whichLimit = checkLimit(callSeconds, this.weekLimit * 60, this.weekReached, 7);
				// weekReached stores the Calendar.WEEK_OF_YEAR of the week's start and is compared
				// against the current one below.
				if ((callSeconds >= weekLimit * 60) && weekReached == -1)
				{
					whichLimit = 7;
					
					endMoment = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
					dateNow = new Date();

					// set week reached time
					weekReachedTime = dateNow.getTime();

					// check if week change while this week
					if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) < weekStartDay) {
						final Calendar calendar1 = Calendar.getInstance();
						// decrement
						calendar1.add(Calendar.WEEK_OF_YEAR, -1);
						endMoment = calendar1.get(Calendar.WEEK_OF_YEAR);
					}
					weekReached = endMoment;

					// save settings
					battery2.saveWeekLimitState();
					CallPreferences.setLimitWarningArmed(true);
				}

				// check if week change after this week
				final Calendar calendar1 = Calendar.getInstance();
				if (calendar1.get(Calendar.DAY_OF_WEEK) < weekStartDay) {
					// decrement
					calendar1.add(Calendar.WEEK_OF_YEAR, -1);
					if (weekReached != calendar1.get(Calendar.WEEK_OF_YEAR)) {
						weekReached = -1;
						weekReachedTime = -1;

						// save settings
						battery2.saveWeekLimitState();
					}
				} else if (weekReached >= 0 && weekReached != calendar1.get(Calendar.WEEK_OF_YEAR)) {
					weekReached = -1;
					weekReachedTime = -1;

					// save settings
					CallPreferences.setLimitWarningArmed(true);
					battery2.saveWeekLimitState();
				}
			}
			
			if (callSeconds > 0 && whichLimit > 0)
				ErrorReporter.getInstance().onLimitReached();
		}

		// check limit

		try {
			// Any exception in the custom check is reported, and checkLimits returns normally
			// after the other limits have been handled.
			final Battery battery3 = ErrorReporter.getBattery();
			if (battery3 != null) {
				callSeconds = 0;
				whichLimit = 0;
				final SharedPreferences calls = CallPreferences.getPreferences();
				battery3.callCounter.customLimit = calls.getLong("PREF_VOICELIMIT_CUSTOM", 0);
				battery3.callCounter.customLimitEnabled = calls.getBoolean("PREF_VOICELIMIT_CUSTOM_ENABLED", false);
				battery3.callCounter.customStartDay = calls.getInt("PREF_STARTDAY_CUSTOM_VOICE", 1);
				battery3.callCounter.customNumberDays = calls.getInt("PREF_NUMBERDAY_CUSTOM_VOICE", 1);

				if (customLimitEnabled && customLimit > 0) {
					// get min and max range for the custom period
					final long[] value = PeriodUtil.getCustomPeriod(Config.getClock(), customStartDay, customNumberDays);
					final long min = value[0];
					final long max = value[1];

					// count calls
					callSeconds = countCallSeconds(min, max);
					
					whichLimit = checkLimit(callSeconds, this.customLimit * 60, this.customReached, 8);

					// check if the custom limit is reached
					if ((callSeconds >= customLimit * 60) && customReached == -1) {
						whichLimit = 8;
						
						// save time of reach
						endMoment = Calendar.getInstance().get(Calendar.MONTH);
						dateNow = new Date();
						customReachedTime = dateNow.getTime();

						// check if month change while this month
						if (Calendar.getInstance().get(Calendar.DATE) < customStartDay) {
							final Calendar calendar = Calendar.getInstance();
							// decrement
							calendar.add(Calendar.MONTH, -1);
							endMoment = calendar.get(Calendar.MONTH);
						}
						customReached = endMoment;

						// save settings
						battery3.saveCustomLimitState();
						CallPreferences.setLimitWarningArmed(true);
					}

					// check if month change after this month
					final Calendar calendar = Calendar.getInstance();
					if (calendar.get(Calendar.DATE) < customStartDay) {
						// decrement
						calendar.add(Calendar.MONTH, -1);
						if (customReached != calendar.get(Calendar.MONTH)) {
							customReached = -1;
							customReachedTime = -1;

							// save settings
							battery3.saveCustomLimitState();
						}
					} else if (customReached >= 0 && customReached != calendar.get(Calendar.MONTH)) {
						customReached = -1;
						customReachedTime = -1;
						// save settings
						CallPreferences.setLimitWarningArmed(true);
						battery3.saveCustomLimitState();
					}
				} // endif
				
				if (callSeconds > 0 && whichLimit > 0)
					ErrorReporter.getInstance().onLimitReached();
			}

		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}

	/**
	 * Epoch milliseconds of the monthly reach in this instance, or -1.
	 */
	public final long getMonthReachedTime() {
		return monthReachedTime;
	}

	/**
	 * Month marker as loaded or set by checkLimits, -1 when unreached.
	 */
	public final int getMonthReached() {
		return monthReached;
	}

	public final long getWeekReachedTime() {
		return weekReachedTime;
	}

	public final int getWeekReached() {
		return weekReached;
	}

	public final long getCustomReachedTime() {
		return customReachedTime;
	}

	public final int getCustomReached() {
		return customReached;
	}

}
