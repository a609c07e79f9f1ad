/*
 * Collects a 10-second burst of proximity, light, signal-strength and network-type samples on
 * request, and sends a summary to a registered Handler. requestStats posts message 1 to this
 * object's own Handler. Message 1 clears the samples, registers the sensor and signal listeners
 * and schedules message 2 for 10 s later. Message 2 unregisters them, aggregates a copy of the
 * samples through buildDetailString, and delivers an io{v{1}det{...}} StringBuilder to the Handler
 * registered under the same id. Every sensor event and each signal change that gets past the
 * reentry guard appends a sample holding the current field values, with the list guarded by lock.
 */
package com.tm.usage;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tm.monitoring.Config;
import com.tm.monitoring.ErrorReporter;
import com.tm.quota.CellInfoEncoder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public final class SignalMonitor extends PhoneStateListener implements SensorEventListener, Handler.Callback
{
	/**
	 * Message "what" code per listener id; registerListener always stores 2.
	 */
	ConcurrentHashMap messageCodes;
	ConcurrentHashMap listeners;
	/**
	 * Latest proximity reading, or -9999 when the device has no such sensor; copied into each
	 * sample.
	 */
	int proxValue;
	int proxMaxRange;
	int lightValue;
	int lightMaxRange;
	private final String separator = ",";
	/**
	 * Samples of the current burst; filled by the callbacks and cleared at message 1, with add,
	 * clear and copy done under lock.
	 */
	private List samples;

	private long lastProxTimestamp;
	private long lastLightTimestamp;
	/**
	 * 200 ms expressed in nanoseconds, the unit of SensorEvent timestamps.
	 */
	private long minSampleIntervalNanos = 200L * 1000L * 1000L;
	private int proxEventCount;
	private int lightEventCount;
	private long totalDuration;

	/**
	 * Marks a missing sensor in both the value field and the range field.
	 */
	private final int noSensorValue = -9999;
	private Context context;
	private Handler handler;
	TelephonyManager telephonyManager;
	ConnectivityManager connectivityManager;
	Sensor proximitySensor;
	Sensor lightSensor;
	private int signalStrength;
	private int networkType;
	/**
	 * Reentry guard for onSignalStrengthsChanged.
	 */
	boolean inSignalCallback = false;

	/**
	 * Guards samples between the sensor and telephony callbacks and the handler.
	 */
	private Object lock = new Object();

	public SignalMonitor(Context context)
	{
		this.samples = new ArrayList(10);
		this.proxValue = 0;
		this.proxMaxRange = 0;
		this.lightValue = 0;
		this.lightMaxRange = 0;
		this.networkType = -1;
		this.signalStrength = 99;
		this.context = context;
		this.handler = new Handler(this);
		this.listeners = new ConcurrentHashMap();
		this.messageCodes = new ConcurrentHashMap();
		// Without ErrorReporter's context the given one serves.
		Context ctx = ErrorReporter.getContext() != null ? ErrorReporter.getContext() : context;
		if (ctx != null) {
			connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		}
	}

	/**
	 * Aggregates the samples into: count of intervals on network type 1,
	 * time-weighted proximity, light and signal sums, summed config values,
	 * total duration and the proximity sensor's maximum range.
	 */
	private String buildDetailString(List samples)
	{
		if (samples == null)
			return "";
		if (samples.size() <= 0)
			return "";
		SignalSample sample = (SignalSample)samples.get(0);
		long prevSampleTime = sample.getTimestamp();
		int proxVal = sample.getProximity();
		int proxMax = this.proxMaxRange;
		int lightVal = sample.getLight();
		int signalVal = sample.getSignalStrength();
		int sampleNetworkType = sample.getNetworkType();
		int configVal = sample.getConfigValue();
		int[] calculatorResult = new int[]{0, 0, 0, 0, 0, 0, 0};
		// Each interval is weighted by the values of the sample that starts it: samples at 0 ms
		// with light 10 and at 500 ms with light 20 add 10*500 = 5000 to the light sum, and the
		// last sample only closes the interval before it. A single sample gives zeros in every
		// field but the last.
		for (int i = 1; i < samples.size(); ++i) {
			sample = (SignalSample)samples.get(i);
			int durationMs = (int)(sample.getTimestamp() - prevSampleTime);
			calculatorResult[0] = calculatorResult[0] + ((sampleNetworkType == ConnectivityManager.TYPE_WIFI) ? 1 : 0);
			calculatorResult[1] = calculatorResult[1] + proxVal * durationMs;
			calculatorResult[2] = calculatorResult[2] + lightVal * durationMs;
			calculatorResult[3] = calculatorResult[3] + signalVal * durationMs;
			calculatorResult[4] += configVal;
			calculatorResult[5] = calculatorResult[5] + durationMs;
			prevSampleTime = sample.getTimestamp();
			proxVal = sample.getProximity();
			lightVal = sample.getLight();
			signalVal = sample.getSignalStrength();
			sampleNetworkType = sample.getNetworkType();
			configVal = sample.getConfigValue();
		}
		calculatorResult[6] = proxMax;
		String result = String.format("%d", new Object[] { Integer.valueOf(calculatorResult[0]) })
				+ separator + String.format("%d", new Object[] { Integer.valueOf(calculatorResult[1]) })
				+ separator + String.format("%d", new Object[] { Integer.valueOf(calculatorResult[2]) })
				+ separator + String.format("%d", new Object[] { Integer.valueOf(calculatorResult[3]) })
				+ separator + String.format("%d", new Object[] { Integer.valueOf(calculatorResult[4]) })
				+ separator + String.format("%d", new Object[] { Integer.valueOf(calculatorResult[5]) })
				+ separator + String.format("%d", new Object[] { Integer.valueOf(calculatorResult[6]) });
		// Keeps the summed interval length of the latest report.
		totalDuration = calculatorResult[5];
		return result;
	}

	/**
	 * Takes a snapshot of the current fields with wall-clock milliseconds and Config.getValue();
	 * the add is locked because callbacks and the handler can touch the list at the same time.
	 */
	private void addSample()
	{
		SignalSample sample = new SignalSample(this, System.currentTimeMillis(), proxValue,
				lightValue, this.signalStrength, this.networkType, Config.getValue());
		synchronized (lock) {
			this.samples.add(sample);
		}
	}

	/**
	 * Copies each sample under the lock through the copy constructor, so the aggregation works on
	 * a stable list while callbacks keep adding.
	 */
	private ArrayList copySamples()
	{
		ArrayList result;
		if (samples == null)
			result = null;
		else {
			synchronized (lock) {
				result = new ArrayList(samples.size());
				Iterator it = samples.iterator();
				while (it.hasNext()) {
					result.add(new SignalSample(this, (SignalSample)it.next()));
				}
			}
		}
		return result;
	}

	/**
	 * Posting to this object's own Handler moves the burst onto that Handler's thread; the id
	 * selects which listener gets the result.
	 */
	public final void requestStats(String id)
	{
		Message msg = this.handler.obtainMessage(1);
		msg.obj = id;
		this.handler.sendMessage(msg);
	}

	/**
	 * A null id or null handler is ignored; registering an existing id again replaces its handler.
	 */
	public final void registerListener(String listenerId, Handler listener)
	{
		if ((listenerId == null) || (listener == null)) {
			return;
		}
		listeners.put(listenerId, listener);
		messageCodes.put(listenerId, Integer.valueOf(2));
	}

	@Override
	public final boolean handleMessage(Message msg)
	{
		try {
			SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			switch (msg.what) {
			// A new request resets the duration and the samples; a second request before the 10 s
			// end registers the listeners again and schedules one more stop message.
			case 1:
				this.totalDuration = 0;
				synchronized (lock) {
					if (samples == null)
						samples = new ArrayList(10);
					samples.clear();
				}
				// The timestamp is reset so the first event passes the 200 ms throttle.
				proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				if (proximitySensor == null) {
					this.proxValue = this.noSensorValue;
					this.proxMaxRange = this.noSensorValue;
				} else {
					sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
					lastProxTimestamp = 0L;
					// Proximity starts at the sensor's maximum range until the first event
					// arrives.
					this.proxValue = (int)proximitySensor.getMaximumRange();
					this.proxMaxRange = (int)proximitySensor.getMaximumRange();
				}
				lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
				if (lightSensor == null) {
					this.lightValue = this.noSensorValue;
					this.lightMaxRange = this.noSensorValue;
				} else {
					sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
					lastLightTimestamp = 0L;
					// Only the range is set here, so lightValue keeps its previous reading until
					// the first light event.
					this.lightMaxRange = (int)lightSensor.getMaximumRange();
				}
				// Listening stops at message 2.
				telephonyManager.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				// Stop sampling and report after 10 seconds
				Message stopMessage = this.handler.obtainMessage(2);
				// Carrying the id in obj lets message 2 find the listener that made the request.
				stopMessage.obj = msg.obj;
				handler.sendMessageDelayed(stopMessage, 10000L);
				break;
			case 2:
				// Stops further sensor and signal callbacks before the samples are copied.
				sensorManager.unregisterListener(this);
				telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
				ArrayList sampleList = copySamples();
				String detailStr = buildDetailString(sampleList);
				StringBuilder buffer = new StringBuilder();
				DecimalFormat df = (DecimalFormat)NumberFormat.getInstance(Locale.US);
				df.applyPattern("##.###");
				buffer.append("io{");
				buffer.append("v{1}");
				// buildDetailString never returns null, so det{...} is always written, and it is
				// empty when there were no samples.
				if (detailStr != null) {
					buffer.append("det{" + detailStr + "}");
				}
				buffer.append("}");
				String id = (String)msg.obj;
				Handler listener = (Handler)listeners.get(id);
				if (listener != null) {
					// The reply uses the message code stored under the same id.
					Message message = listener.obtainMessage(((Integer)messageCodes.get(id)).intValue());
					message.obj = buffer;
					listener.sendMessage(message);
				}
				break;
			}
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public final void onSensorChanged(SensorEvent event)
	{
		// An event within 200 ms of the last accepted event of the same sensor updates nothing,
		// yet addSample still runs for every event and repeats the current values.
		SensorType sensorType = SensorType.UNKNOWN;
		if ((event.sensor.getType() == Sensor.TYPE_PROXIMITY)
				&& (event.timestamp - this.lastProxTimestamp > this.minSampleIntervalNanos)) {
			this.proxValue = (int)event.values[0];
			this.lastProxTimestamp = event.timestamp;
			sensorType = SensorType.PROX;
			this.proxEventCount += 1;
		} else if ((event.sensor.getType() == Sensor.TYPE_LIGHT)
				&& (event.timestamp - this.lastLightTimestamp > this.minSampleIntervalNanos)) {
			this.lightValue = (int)event.values[0];
			this.lastLightTimestamp = event.timestamp;
			sensorType = SensorType.LIGHT;
			this.lightEventCount += 1;
		}
		addSample();
	}

	@Override
	public final void onSignalStrengthsChanged(SignalStrength strength)
	{
		// A null strength clears the guard and adds no sample.
		if (strength == null)
		{
			inSignalCallback = false;
			return;
		}

		try
		{
			// A callback that arrives while another is in progress is dropped.
			if (inSignalCallback)
				return;
			inSignalCallback = true;
			int dataType = telephonyManager.getNetworkType();
			// CellInfoEncoder derives the level from the strength and the telephony network type;
			// networkType becomes the active connection's type, or -1 when there is no connection.
			this.signalStrength = CellInfoEncoder.getSignalLevel(strength, dataType);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			this.networkType = networkInfo == null ? -1 : networkInfo.getType();
			addSample();
		}
		catch (Exception e) {
			ErrorReporter.report(e);
		}
		finally {
			inSignalCallback = false;
		}
	}
}
