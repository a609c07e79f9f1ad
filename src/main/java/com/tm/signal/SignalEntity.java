package com.tm.signal;

import com.tm.quota.DateFormatter;

/**
 * One stored signal sample: a timestamp, a network code, a strength level, and the seconds spent
 * at that level.
 */
public final class SignalEntity
{
  private long timestamp = 0L;
  private int networkType = 0;
  private int seconds = 0;
  private int strength = 0;

  public SignalEntity() {
  }

  /**
   * Strength comes before seconds in the arguments even though the fields are declared the other way
   * round. Swapping them mixes levels with durations.
   */
  public SignalEntity(long timestamp, int networkType, int strength, int seconds)
  {
    this.timestamp = timestamp;
    this.networkType = networkType;
    this.seconds = seconds;
    this.strength = strength;
  }

  public final long getTimestamp() {
    return timestamp;
  }

  public final int getNetworkType() {
    return networkType;
  }

  public final int getSeconds() {
    return seconds;
  }

  public final int getStrength() {
    return strength;
  }

  @Override
  public final String toString()
  {
    return "Date: " + DateFormatter.format(this.timestamp) + " id: " + this.networkType + " strength: " + this.strength + " count: " + this.seconds;
  }
}
