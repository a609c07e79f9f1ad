/*
 * Singleton that rates signal quality for each connection mode and stores signal samples. Five
 * mode keys share the slope and intercept tables. A sample of strength x lasting d seconds adds d
 * times 1/(1+exp(slope*x+intercept)) to its mode's quality sum and adds d to its duration. load
 * rebuilds the histograms from the last two days of SignalStrength rows and recomputes the sums,
 * and a Handler repeats this every two hours. New samples from addSignal collect in newHistograms.
 * The TrafficStore hooks beforeStore, onStore and afterStore turn them into SignalEntity rows,
 * write them, and then clear them.
 */
package com.tm.signal;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.tm.quota.RegionConfig;
import com.tm.quota.TrafficDatabase;
import com.tm.quota.TrafficStore;
import com.tm.monitoring.ErrorReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class SignalHistory
  implements Handler.Callback, TrafficStore
{
  protected HashMap intercepts;
  protected HashMap slopes;
  protected HashMap histograms;
  /**
   * Holds samples added since the last store, kept apart from histograms, which load refills from
   * the database.
   */
  protected HashMap newHistograms;
  /**
   * Per mode, the sum of duration times sigmoid score; dividing it by the matching durations entry
   * gives a quality between 0 and 1.
   */
  protected HashMap qualitySums;
  protected HashMap durations;
  private static SignalHistory instance;
  private final Handler handler = new Handler(this);
  private final int WHAT_RETRIEVE = 0;
  private final long RETRIEVE_DELAY = 7200000L;
  /**
   * Non-null only between beforeStore and afterStore; onStore returns at once while it is null.
   */
  private List pendingEntries = null;

  private static SignalCallback listener = null;

  private SignalHistory() {
    slopes = new HashMap(5);
    slopes.put("mobile GSM", Double.valueOf(-0.2D));
    slopes.put("mobile LTE", Double.valueOf(-0.17D));
    slopes.put("wifi GSM", Double.valueOf(-0.2D));
    slopes.put("wifi LTE", Double.valueOf(-0.17D));
    slopes.put("off", Double.valueOf(0.0D));

    intercepts = new HashMap(5);
    intercepts.put("mobile GSM", Double.valueOf(-19.0D));
    intercepts.put("mobile LTE", Double.valueOf(-18.0D));
    intercepts.put("wifi GSM", Double.valueOf(-19.0D));
    intercepts.put("wifi LTE", Double.valueOf(-18.0D));
    intercepts.put("off", Double.valueOf(0.0D));

    histograms = new HashMap(3);
    newHistograms = new HashMap(3);
    load();
    // The message triggers a reload every two hours, and handleMessage schedules the next one.
    handler.sendEmptyMessageDelayed(WHAT_RETRIEVE, RETRIEVE_DELAY);
  }

  /**
   * For mobile LTE, x = -100 gives the exponent 17 - 18 = -1, so the score is 1/(1+e^-1), about
   * 0.73.
   */
  private static double sigmoid(int x, double slope, double intercept) {
    return 1.0D / (1.0D + Math.exp(slope * x * 1.0D + intercept));
  }

  /**
   * The first call builds the Handler field, so it must come from a thread with a Looper, and
   * reload messages run on that thread.
   */
  public static SignalHistory getInstance() {
    if (instance == null) {
      instance = new SignalHistory();
    }
    return instance;
  }

  private void load()
  {
    histograms.clear();
    newHistograms.clear();
    TrafficDatabase database = ErrorReporter.getDatabase();
    try {
      HashMap loaded = histograms;
      // 172800000 ms is two days; only rows dated from then on are loaded.
      long since = System.currentTimeMillis() - 172800000L;
      Cursor cursor = null;
      try {
        cursor = database.query("SignalStrength", null, "date >= ?", new String[] { String.valueOf(since) }, null);

        if (cursor.moveToFirst()) {
          do {
            // Columns are read by position as date, network type, strength and seconds, which is
            // the SignalEntity constructor order.
            SignalEntity entity = new SignalEntity(Long.parseLong(cursor.getString(0)),
                Integer.parseInt(cursor.getString(1)),
                Integer.parseInt(cursor.getString(2)),
                Integer.parseInt(cursor.getString(3)));
            String key;
            // Network codes 1 to 4 map to the four mode keys; any other code, including 0, is
            // filed under off.
            if (entity.getNetworkType() == 1)
              key = "mobile GSM";
            else if (entity.getNetworkType() == 2)
              key = "mobile LTE";
            else if (entity.getNetworkType() == 3)
              key = "wifi GSM";
            else if (entity.getNetworkType() == 4)
              key = "wifi LTE";
            else {
              key = "off";
            }
            SignalHistogram h = (SignalHistogram)loaded.get(key);
            if (h == null) {
              h = new SignalHistogram();
              h.addSample(entity.getStrength(), entity.getSeconds(), 0L);
              loaded.put(key, h);
            }
            else {
              h.addSample(entity.getStrength(), entity.getSeconds(), 0L);
            }
          } while (cursor.moveToNext());
        }
      }
      catch (Exception ex)
      {
        ErrorReporter.handleException(ex);
      }
      finally
      {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    catch (Exception ex)
    {
      ErrorReporter.handleException(ex);
    }

    // All five keys are reset to zero before computeQuality, so a mode with no loaded rows still
    // has entries that addSignal can add to.
    qualitySums = new HashMap(5);
    qualitySums.put("mobile GSM", Double.valueOf(0.0D));
    qualitySums.put("mobile LTE", Double.valueOf(0.0D));
    qualitySums.put("wifi GSM", Double.valueOf(0.0D));
    qualitySums.put("wifi LTE", Double.valueOf(0.0D));
    qualitySums.put("off", Double.valueOf(0.0D));
    durations = new HashMap(5);
    durations.put("mobile GSM", Double.valueOf(0.0D));
    durations.put("mobile LTE", Double.valueOf(0.0D));
    durations.put("wifi GSM", Double.valueOf(0.0D));
    durations.put("wifi LTE", Double.valueOf(0.0D));
    durations.put("off", Double.valueOf(0.0D));
	computeQuality();
  }

  private void computeQuality()
  {
    // With no loaded data, the sums keep the zeros just set.
    if ((histograms == null) || (histograms.isEmpty())) {
      return;
    }
    for (Iterator i = histograms.keySet().iterator(); i.hasNext();) {
      String key = (String)i.next();
      double qualitySum = 0.0D;
      double totalSeconds = 0.0D;
      double slope = ((Double)slopes.get(key)).doubleValue();
      double intercept = ((Double)intercepts.get(key)).doubleValue();
      for (Iterator j = ((SignalHistogram)histograms.get(key)).strengthCounts.keySet().iterator(); j.hasNext(); ) {
        Integer signal = (Integer)j.next();
        int numSeconds = ((Integer)((SignalHistogram)histograms.get(key)).strengthCounts.get(signal)).intValue();

        totalSeconds += numSeconds;
        // The off mode adds time but no quality, so time spent off lowers the overall average.
        qualitySum += (key.equals("off") ? 0.0D : numSeconds * sigmoid(signal.intValue(), slope, intercept));

      }
      
      qualitySums.put(key, Double.valueOf(qualitySum));
      durations.put(key, Double.valueOf(totalSeconds));
    }
  }

  private void buildPending() {
    for (Iterator i = newHistograms.keySet().iterator(); i.hasNext(); ) {
      String key = (String)i.next();
      int networkType = 0;

      // Keys map back to codes 1 to 4; off and any unknown key keep code 0, which load files under
      // off again.
      if (key.equals("mobile GSM"))
        networkType = 1;
      else if (key.equals("mobile LTE"))
        networkType = 2;
      else if (key.equals("wifi GSM"))
        networkType = 3;
      else if (key.equals("wifi LTE")) {
        networkType = 4;
      }
      for (Iterator j = ((SignalHistogram)newHistograms.get(key)).strengthCounts.keySet().iterator(); j.hasNext(); ) {
        Integer strength = (Integer)j.next();
        int duration = ((Integer)((SignalHistogram)newHistograms.get(key)).strengthCounts.get(strength)).intValue();
        // Every entry is stamped with the current time, so samples are dated by when they are
        // stored, not when they were measured.
        SignalEntity entity = new SignalEntity(System.currentTimeMillis(), networkType, strength.intValue(), duration);
        pendingEntries.add(entity);
      }
    }
  }

  @Override
  public final void onStore(TrafficDatabase database) {
    if (pendingEntries == null) {
      return;
    }
    try {
      if ((pendingEntries != null) && (pendingEntries.size() > 0)) {
        try {
          // 432000000 ms is five days; older rows are deleted before the insert, and a failed
          // delete still lets the insert run.
          long checkDate = System.currentTimeMillis() - 432000000L;
          database.deleteSignalStrengthsBefore(checkDate);
        }
        catch (Exception e) {
          ErrorReporter.handleException(e);
        }
        database.insertSignalStrengths(pendingEntries);
      }
    } catch (Exception e) { ErrorReporter.handleException(e); } finally {
      // Cleared in finally, so a failed insert leaves no list behind; newHistograms keeps the
      // samples until afterStore.
      pendingEntries = null;
    }
  }

  public final void addSignal(String type, int durationSecs, int signal) {
    double slope = ((Double)slopes.get(type)).doubleValue();
    double intercept = ((Double)intercepts.get(type)).doubleValue();

    Double sum = (Double)qualitySums.get(type);
    if ((sum != null) && (!type.equals("off"))) qualitySums.put(type, Double.valueOf(sum.doubleValue() + durationSecs * sigmoid(signal, slope, intercept)));

    Double duration = (Double)durations.get(type);
    if (duration != null) durations.put(type, Double.valueOf(duration.doubleValue() + durationSecs));

    SignalHistogram h = (SignalHistogram)newHistograms.get(type);
    if (h == null) {
      h = new SignalHistogram();
      h.addSample(signal, durationSecs, 0L);
      newHistograms.put(type, h);
    }
    else {
      h.addSample(signal, durationSecs, 0L);
    }

    // The overall quality is computed only when a listener is set. It is 100 times the total sum
    // over the total time, so sums of 30 and 50 over 100 s give 80. It stays null below 1e-5 s of
    // time. It is -99 when all recorded time, even none, is off and the sum is zero.
    if (listener != null) {
      Double totalTime = Double.valueOf(0.0D);
      Double totalSum = Double.valueOf(0.0D);
      for (Iterator i = durations.keySet().iterator(); i.hasNext(); ) {
        String key = (String)i.next();

        totalSum = Double.valueOf(totalSum.doubleValue() + ((Double)qualitySums.get(key)).doubleValue());
        totalTime = Double.valueOf(totalTime.doubleValue() + ((Double)durations.get(key)).doubleValue());
      }

      Double quality = null;
      if (totalTime.doubleValue() > 1.0E-005D)
        quality = Double.valueOf(100.0D * totalSum.doubleValue() / totalTime.doubleValue());
      if ((totalTime.doubleValue() == ((Double)durations.get("off")).doubleValue()) && (totalSum.doubleValue() == 0.0D))
        quality = Double.valueOf(-99.0D);

      RegionConfig.getInstance();
    }
  }

  /**
   * Drops unsaved samples without touching the loaded histograms or the quality sums.
   */
  public final void clearPending() {
    if (pendingEntries != null) {
      pendingEntries.clear();
    }

    if (newHistograms != null)
      newHistograms.clear();
  }

  @Override
  public final boolean handleMessage(Message msg)
  {
    try {
      switch (msg.what) {
      case WHAT_RETRIEVE:
    	load();
        // Scheduling follows load, so an exception escaping load skips the next reload.
        handler.sendEmptyMessageDelayed(WHAT_RETRIEVE, RETRIEVE_DELAY);
        break;
      }
    }
    catch (Exception ex)
    {
      ErrorReporter.handleException(ex);
    }

    // Returning false lets the Handler also run its own handleMessage.
    return false;
  }

  @Override
  public final boolean beforeStore()
  {
    // afterStore clears newHistograms, so each sample is stored once.
    pendingEntries = new ArrayList();
    buildPending();
    return true;
  }

  @Override
  public final void afterStore()
  {
    pendingEntries = null;
    newHistograms.clear();
  }
}
