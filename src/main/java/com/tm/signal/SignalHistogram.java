/*
 * Accumulates the seconds spent at each signal strength and writes them as brace-delimited text,
 * stamped with the time given by the latest sample.
 */
package com.tm.signal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class SignalHistogram
{
  protected HashMap strengthCounts;
  protected long lastUpdate;
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyy HH:mm:ss");

  public SignalHistogram()
  {
    strengthCounts = new HashMap(32);
  }

  /**
   * Seconds for a repeated strength are summed, so adding (3, 10) and then (3, 5) leaves 3 mapped
   * to 15.
   */
  public final void addSample(int strength, int seconds, long time)
  {
    Integer key = Integer.valueOf(strength);
    Integer count = (Integer)strengthCounts.get(key);

    lastUpdate = time;

    if (count != null) {
      strengthCounts.put(key, Integer.valueOf(count.intValue() + seconds));
      return;
    }

    strengthCounts.put(Integer.valueOf(strength), Integer.valueOf(seconds));
  }

  public final void appendTo(StringBuilder sb)
  {
    Set keys = strengthCounts.keySet();

    // The three-letter year field prints the full year. Entries follow HashMap iteration order,
    // which is not sorted.
    sb.append("{" + dateFormat.format(new Date(lastUpdate)) + "}Size{" + keys.size() + "}{");
    if (keys != null) {  
    	Iterator iterator = keys.iterator(); 
	    while (iterator.hasNext()) {
	      Integer key = (Integer)iterator.next();
	      sb.append("{" + key.intValue() + "|" + strengthCounts.get(key) + "}");      
	    }
    }
    sb.append("}");
  }
}
