/*
 * An immutable value: all six fields are final and set only by the constructors, so a sample
 * cannot change after it is built.
 */
package com.tm.usage;

/**
 * One reading of the sampler: time, proximity, light, signal level, network type and the config
 * value. The monitor argument is not used.
 */
final class SignalSample
{
	private final long timestamp;
	private final int proximity;
	private final int light;
	private final int signalStrength;
	private final int networkType;
	private final int configValue;

	SignalSample(SignalMonitor outer, long timestamp, int proximity, int light, int signalStrength, int networkType, int configValue)
	{
		this.timestamp = timestamp;
		this.proximity = proximity;
		this.light = light;
		this.signalStrength = signalStrength;
		this.networkType = networkType;
		this.configValue = configValue;
	}

	/**
	 * Copies every field of other through the main constructor; all of them are primitives, so the
	 * copy shares nothing with other.
	 */
	SignalSample(SignalMonitor outer, SignalSample other)
	{
		this(outer, other.timestamp, other.proximity, other.light, other.signalStrength, other.networkType, other.configValue);
	}

	/**
	 * The time is whatever the caller passed in; the class never reads the clock or checks it.
	 */
	final long getTimestamp()
	{
		return timestamp;
	}

	final int getProximity()
	{
		return proximity;
	}

	final int getLight()
	{
		return light;
	}

	final int getSignalStrength()
	{
		return signalStrength;
	}

	final int getNetworkType()
	{
		return networkType;
	}

	final int getConfigValue()
	{
		return configValue;
	}
}
