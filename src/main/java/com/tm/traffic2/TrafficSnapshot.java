/*
 * Holds one traffic reading (time, session start, received and sent bytes), with -1 marking an
 * unset field; the byte getters report unset counts as 0.
 */
package com.tm.traffic2;

public final class TrafficSnapshot
{
	public long timeMillis;
	public long sessionStart;
	public long rxBytes;
	public long txBytes;

	public TrafficSnapshot()
	{
		reset();
	}

	public final void reset()
	{
		timeMillis = -1L;
		sessionStart = -1L;
		rxBytes = -1L;
		txBytes = -1L;
	}

	public final long getRxBytes()
	{
		if (rxBytes < 0L)
			return 0L;
		return rxBytes;
	}

	public final long getTxBytes()
	{
		if (txBytes < 0L)
			return 0L;
		return txBytes;
	}
}
