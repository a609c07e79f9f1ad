/*
 * Listens for signal strength changes and turns the time between consecutive events into samples.
 * Each event's level and active connection choose a mode key. The seconds since the previous
 * event, credited to the new level, go to the shared SignalHistory and to a per-cell histogram in
 * the mobile, wifi or off map. newCellCounts counts entries into each cell. start and stop
 * register and unregister the listener. writeHistograms writes the per-cell maps into a string
 * builder, writes that text to a file on external storage, and clears the maps.
 */
package com.tm.signal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tm.quota.CellInfoEncoder;
import com.tm.quota.CellKeyProvider;
import com.tm.monitoring.ErrorReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class SignalMonitor extends PhoneStateListener
{
  /**
   * Static, so every monitor shares the SignalHistory singleton; getHistory returns it once any
   * monitor has been constructed.
   */
  private static SignalHistory history;
  /**
   * Set while writeHistograms clears the maps; while it is true onSignalStrengthsChanged records
   * nothing, but the baseline still advances.
   */
  protected boolean saving = false;
  /**
   * Guards against re-entry; finally resets it, and events that arrive while it is set are ignored
   * entirely.
   */
  protected boolean handlingChange = false;
  protected long lastTime = 0L;
  protected SignalStrength lastSignal = null;
  protected Date lastSaveDate = new Date();
  /**
   * Emptied after each write, so the first cell seen afterwards is counted again in newCellCounts.
   */
  protected String lastCellKey = "";
  protected ConnectivityManager connectivityManager;
  protected TelephonyManager telephonyManager;
  protected HashMap mobileHistograms;
  protected HashMap wifiHistograms;
  protected HashMap offHistograms;
  /**
   * For each cell key, how many times the monitor moved into that cell, not how long it stayed
   * there.
   */
  protected HashMap newCellCounts;
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyy HH:mm:ss.SSS");

  public SignalMonitor()
  {
    Context context = ErrorReporter.getContext();

    connectivityManager = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
    telephonyManager = ErrorReporter.getTelephonyManager();
    mobileHistograms = new HashMap(10);
    wifiHistograms = new HashMap(10);
    offHistograms = new HashMap(10);
    newCellCounts = new HashMap(10);
    history = SignalHistory.getInstance();
  }

  public static SignalHistory getHistory()
  {
    return history;
  }

  public final void start() {
    // Resetting the baseline means the first event after start records nothing.
    telephonyManager.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    lastTime = 0L;
    lastSignal = null;
  }

  public final void writeHistograms(StringBuilder sb)
  {
    // Nothing is written or cleared when all three histogram maps are empty.
    boolean empty = (mobileHistograms.isEmpty()) && (wifiHistograms.isEmpty()) && (offHistograms.isEmpty());

    if (!empty) {
      // The text is SIGNALHISTO{version{1.1} followed by the sections CellsMobile, CellsWifi,
      // CellsOff and CellsNew, then a closing brace. Each section is Size{n}{...}} with one
      // {{cellKey}histogram} group per cell, or {{cellKey}{count}} in CellsNew.
      sb.append("SIGNALHISTO{version{1.1}");
      
      Set keys = mobileHistograms.keySet();
      sb.append("CellsMobile{Size{" + keys.size() + "}{");
      if (keys != null) {
	      Iterator iterator = keys.iterator();
	      while (iterator.hasNext()) {
	        String cellKey = (String)iterator.next();
	        sb.append("{");
	        sb.append("{" + cellKey + "}");  
	        SignalHistogram h = (SignalHistogram)mobileHistograms.get(cellKey);
	        h.appendTo(sb);  
	        sb.append("}");        
	      }
      }
      sb.append("}}");

      
      keys = wifiHistograms.keySet();
      sb.append("CellsWifi{Size{" + keys.size() + "}{");
      if (keys != null) {
	      Iterator iterator = keys.iterator();
	      while (iterator.hasNext()) {
	        String cellKey = (String)iterator.next();
	        sb.append("{");
	        sb.append("{" + cellKey + "}");
	        SignalHistogram h = (SignalHistogram)wifiHistograms.get(cellKey);          
	        h.appendTo(sb);  
	        sb.append("}");        
	      }
      }
      sb.append("}}");
      
      keys = offHistograms.keySet();
      sb.append("CellsOff{Size{" + keys.size() + "}{");
      if (keys != null) {
	      Iterator iterator = keys.iterator();
	      while (iterator.hasNext()) {
	    	  String cellKey = (String)iterator.next();
	        sb.append("{");
	        sb.append("{" + cellKey + "}");
	        SignalHistogram h = (SignalHistogram)offHistograms.get(cellKey);
	        h.appendTo(sb);
	        sb.append("}");
	      }
      }      
      sb.append("}}");

      keys = newCellCounts.keySet();
      sb.append("CellsNew{Size{" + keys.size() + "}{");
      if (keys != null) {
	      Iterator iterator = keys.iterator();
	      while (iterator.hasNext()) {
	    	  String str = (String)iterator.next();
	        sb.append("{");
	        sb.append("{" + str + "}");
	        Integer c = (Integer)newCellCounts.get(str);          
	        sb.append("{" + c + "}");  
	        sb.append("}");
	      }
      }
      sb.append("}}");
      sb.append("}");

      Date date = new Date();
      try
      {
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyy_HH_mm_ss");
        // The file name carries the write time, so each call made in a different second creates a
        // new file. If the path cannot be opened, the FileNotFoundException is swallowed and the
        // maps are still cleared.
        FileOutputStream fos = new FileOutputStream(new File("/sdcard/rotm/signalstrength_map_toserver_" + df.format(date) + ".csv"), false);
        PrintWriter pw = new PrintWriter(fos);
        pw.print(sb);
        pw.flush();
        try
        {
          fos.close(); 
        } 
        catch (IOException e) {}
      }
      catch (FileNotFoundException ex)
      {
      }

      // After the maps are cleared, the builder still holds the text for the caller.
      saving = true;
      mobileHistograms.clear();
      wifiHistograms.clear();
      offHistograms.clear();
      newCellCounts.clear();
      lastCellKey = "";
      lastSaveDate = new Date();
      saving = false;
    }

    
    return;
  }

  public final void stop() {
    // The baseline reset keeps the stopped period from being credited later.
    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
    lastTime = 0L;
    lastSignal = null;
  }

  @Override
  public final void onSignalStrengthsChanged(SignalStrength signalStrength)
  {
    long now = System.currentTimeMillis();

    String connection = "";
    try {
    	// A callback already in progress makes this one return before the baseline is touched.
    	if (handlingChange) {
    		return;
    	}
    	
    	if (signalStrength == null) {
    		return;
    	}
    	
    	handlingChange = true;
	    
	    int level = CellInfoEncoder.getSignalLevel(signalStrength, telephonyManager.getNetworkType());
	
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	
	    String mode;
	    // mode must be one of the SignalHistory keys, because addSignal unboxes its lookups and
	    // throws on any other string.
	    if ((activeNetworkInfo != null) && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
	    	// Mobile data whose subtype name is LTE gives mobile LTE; every other mobile subtype
	    	// counts as GSM.
	    	mode = "mobile" + (activeNetworkInfo.getSubtypeName().equals("LTE") ? " LTE" : " GSM");    
	      connection = "mobile";
	    }
	    else {
	      if ((activeNetworkInfo != null) && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
	        connection = "wifi";
	        // On wifi the telephony network type chooses between wifi LTE and wifi GSM, and a type
	        // name of UNKNOWN gives off.
	        if (CellInfoEncoder.isLte(telephonyManager.getNetworkType())) {
	        	mode = "wifi" + " LTE";
	        } else if (!CellInfoEncoder.getNetworkTypeName(telephonyManager.getNetworkType()).equals("UNKNOWN")) {
	        	mode = "wifi" + " GSM";
	        } else {
	          mode = "off";
	        }
	      } else {
	    	  mode = "off";
	      }
	    }
	    // Level 99 overrides the connection only for SignalHistory; the per-cell maps below still
	    // follow connection.
	    if (level == 99) {
	      mode = "off";
	    }
	    // While saving is set, the interval is dropped but the baseline still moves to now, so
	    // that time is never counted.
	    if ((lastSignal != null) && (lastTime > 0L) && (!saving)) {
		        String cellKey = CellKeyProvider.getCellKey();
		        // Integer division drops the remainder, so 2500 ms since the last event gives 2
		        // seconds.
		        int diffSeconds = (int)(now - lastTime) / 1000;
	
		        // LTE levels are handed to the history as negative values.
		        int historyLevel = level;
		        // Only levels from 1 to 139 other than 99 are negated, so LTE level 100 becomes
		        // -100; the per-cell histograms keep the unsigned level.
		        if ((level > 0) && (level < 140) && (level != 99)) {
		          if (CellInfoEncoder.isLte(telephonyManager.getNetworkType())) {
		            historyLevel *= -1;
		          }
		        }
		        history.addSignal(mode, diffSeconds, historyLevel);
	
		        // Per-cell histograms follow connection, not mode, so wifi with an UNKNOWN network
		        // type still lands in wifiHistograms.
		        if (connection.equals("mobile")) {
			          SignalHistogram h = (SignalHistogram)mobileHistograms.get(cellKey);
			          if (h == null) {
			            h = new SignalHistogram();
			            // Unlike SignalHistory, these histograms get the event time, so appendTo
			            // prints when the cell was last sampled.
			            h.addSample(level, diffSeconds, now);
			            mobileHistograms.put(cellKey, h);
			          }
			          else {
			            h.addSample(level, diffSeconds, now);
			          }
			    } else if (connection.equals("wifi")) {
			          SignalHistogram h = (SignalHistogram)wifiHistograms.get(cellKey);
			          if (h == null) {
			            h = new SignalHistogram();
			            h.addSample(level, diffSeconds, now);
			            wifiHistograms.put(cellKey, h);
			          }
			          else {
			            h.addSample(level, diffSeconds, now);
			          }
			    } else {
			          SignalHistogram h = (SignalHistogram)offHistograms.get(cellKey);
			          if (h == null) {
			            h = new SignalHistogram();
			            h.addSample(level, diffSeconds, now);
			            offHistograms.put(cellKey, h);
			          }
			          else {
			            h.addSample(level, diffSeconds, now);
			          }
		        }
	
		        // Only a change of cell increments its count, so staying in one cell across many
		        // events counts once.
		        if (!cellKey.equals(lastCellKey)) {
		          Integer count;	
		          if (newCellCounts.containsKey(cellKey))
		            count = Integer.valueOf(((Integer)newCellCounts.get(cellKey)).intValue() + 1);
		          else {
		            count = Integer.valueOf(1);
		          }
		          newCellCounts.put(cellKey, count);
		          lastCellKey = cellKey;
		        }
	    }
	    
	    // The baseline moves after every handled event, even one that recorded nothing. An
	    // exception before this point keeps the old baseline, so the next interval also spans this
	    // event.
	    lastSignal = signalStrength;
	    lastTime = now;
	    
    } catch (Exception ex) {
    	ErrorReporter.handleException(ex);
    } finally {
    	handlingChange = false;
    }
    return;
  }
}
