package com.tm.signal;

import com.tm.quota.DateFormatter;

/**
 * One stored signal sample: a timestamp, a network code in cellId, a strength level, and in count
 * the seconds spent at that level.
 */
public final class SignalEntity
{
  private long timestamp = 0L;
  private int cellId = 0;
  private int count = 0;
  private int strength = 0;

  public SignalEntity() {
  }

  /**
   * Strength comes before count in the arguments even though the fields are declared the other way
   * round. Swapping them mixes levels with durations.
   */
  public SignalEntity(long timestamp, int cellId, int strength, int count)
  {
    this.timestamp = timestamp;
    this.cellId = cellId;
    this.count = count;
    this.strength = strength;
  }

  public final long getTimestamp() {
    return timestamp;
  }

  public final int getCellId() {
    return cellId;
  }

  public final int getCount() {
    return count;
  }

  public final int getStrength() {
    return strength;
  }

  @Override
  public final String toString()
  {
    return "Date: " + DateFormatter.format(this.timestamp) + " id: " + this.cellId + " strength: " + this.strength + " count: " + this.count;
  }
}
