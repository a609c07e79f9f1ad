package com.tm.speedtest;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tm.monitoring.ErrorReporter;
import com.tm.quota.CellInfoEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Speed test engine. Each runStep starts one step on a worker thread, which reports through
 * getHandler(), the manager's own Handler on the main looper. That handler consumes 1 (test over:
 * store and upload the result) and 600 (feedback request, answered with 601) and hands every other
 * message to the listener as onTestEvent(what, arg1, obj as Integer or arg2).
 * <p>
 * Steps and the codes they emit: 0 server lookup (1001 ticks, 2000 to the outer handler with the
 * server's config, then 1000, or 10 on failure); 8 warm-up (11, then 10); 1 download (102, 103,
 * then 100); 2 upload (202, 203, then 200); 5 ping (310, then 313 or 303 per probe, 304, then 300).
 * Rates are kbit/s, progress a percentage, pings ms.
 * <p>
 * The server base URL comes from the setting "app.speedtest.server.url", else from the string
 * resource vodafone_speedo_request_server_url. It ends with "/" and serves servers, download,
 * upload, ping and result.
 */
public final class SpeedTestManager {
	private static final String TAG = "SpeedTest";
	private static final String SERVER_URL_KEY = "app.speedtest.server.url";
	private static final String SERVER_URL_RESOURCE = "vodafone_speedo_request_server_url";

	private static final int DOWNLOAD_BYTES = 10 * 1024 * 1024;
	private static final int UPLOAD_BYTES = 4 * 1024 * 1024;
	private static final int WARMUP_BYTES = 256 * 1024;
	private static final int PING_PROBES = 10;
	private static final long PING_INTERVAL = 50;
	private static final long TRANSFER_TIME_LIMIT = 10000;
	private static final long EVENT_INTERVAL = 100;
	private static final long TICK_INTERVAL = 250;
	private static final int TIMEOUT = 10000;
	private static final long FEEDBACK_WAIT = 10000;

	private static final int ERROR_NO_SERVER = 1;
	private static final int ERROR_HTTP = 2;
	private static final int ERROR_IO = 3;

	private static SpeedTestManager instance;

	private final Context context;
	private final SpeedTestConfig config;
	private Handler outerHandler;
	private Handler handler;
	private volatile SpeedTestListener listener;
	private volatile boolean released;

	/** Running step, -1 when idle. */
	private int step = -1;
	/** Counts started steps; a worker whose number is no longer current stays silent. */
	private int run;
	private volatile Thread worker;
	private volatile HttpURLConnection connection;

	private volatile String baseUrl;
	private volatile String testServerUrl;
	private volatile boolean aborted;
	private volatile int errorCode;
	private volatile int pingErrorCode;
	private volatile int pingResultCode;
	private volatile int downloadRate;
	private volatile int uploadRate;
	private volatile int ping;
	private volatile int minPing;
	private volatile boolean downloadOk;
	private volatile boolean uploadOk;
	private boolean stored;
	private long timestamp;
	private String networkType;
	private String networkDetail;
	private Thread resultUpload;

	// feedback from the result upload
	public volatile String fbId;
	public volatile boolean fbValid;
	public volatile int fbDownload;
	public volatile int fbUpload;
	public volatile int fbPing;

	private SpeedTestManager(Context context, SpeedTestConfig config, Handler outerHandler) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.config = config;
		this.outerHandler = outerHandler;
	}

	/**
	 * One manager per outer Handler: a recreated screen gets a new manager, so a late release() of
	 * the old screen leaves it alone.
	 */
	public static synchronized SpeedTestManager getInstance(Context context, SpeedTestConfig config,
			Handler outerHandler) {
		if (instance == null || instance.outerHandler != outerHandler) {
			instance = new SpeedTestManager(context, config, outerHandler);
		}
		return instance;
	}

	public void setListener(SpeedTestListener listener) {
		this.listener = listener;
	}

	/** Resets the state and creates the handler; no network. */
	public void prepare() {
		synchronized (this) {
			cancel();
			resetResults();
		}
		handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				dispatch(msg);
				return true;
			}
		});
	}

	public Handler getHandler() {
		return handler;
	}

	/** Starts step 0, 8, 1, 2 or 5 (see the class comment). */
	public void runStep(int stepNo) {
		if (released) {
			return;
		}
		switch (stepNo) {
		case 0:
			synchronized (this) {
				resetResults();
				timestamp = System.currentTimeMillis();
			}
			readNetwork();
			begin(0, 10, true, new Step() {
				public int run(int myRun) {
					return lookup(myRun);
				}
			});
			break;
		case 8:
			begin(8, 10, true, new Step() {
				public int run(int myRun) {
					transfer(myRun, false, WARMUP_BYTES, 11, 11);
					return 10;
				}
			});
			break;
		case 1:
			begin(1, 100, config.downloadEnabled, new Step() {
				public int run(int myRun) {
					int rate = transfer(myRun, false, DOWNLOAD_BYTES, 102, 103);
					if (rate >= 0) {
						downloadRate = rate;
						downloadOk = true;
					}
					return 100;
				}
			});
			break;
		case 2:
			begin(2, 200, config.uploadEnabled, new Step() {
				public int run(int myRun) {
					int rate = transfer(myRun, true, UPLOAD_BYTES, 202, 203);
					if (rate >= 0) {
						uploadRate = rate;
						uploadOk = true;
					}
					return 200;
				}
			});
			break;
		case 5:
			begin(5, 300, config.pingEnabled, new Step() {
				public int run(int myRun) {
					return pingServer(myRun);
				}
			});
			break;
		default:
			break;
		}
	}


	/**
	 * Outside background mode, aborts a running step and emits its end code. A started result
	 * upload or feedback wait goes on.
	 */
	public synchronized void stop() {
		if (released || config.backgroundMode || step == -1) {
			return;
		}
		int endCode = endCode(step);
		aborted = true;
		cancel();
		emit(endCode, 0, 0);
	}

	public synchronized void abort() {
		aborted = true;
		cancel();
	}

	/** Cancels any step and drops the listener; later messages and calls are ignored. */
	public synchronized void release() {
		cancel();
		released = true;
		listener = null;
		outerHandler = null;
		synchronized (SpeedTestManager.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	public int getDownloadRate() {
		return downloadRate;
	}

	public int getUploadRate() {
		return uploadRate;
	}

	/** 0 when download and upload went well. */
	public int getErrorCode() {
		return errorCode;
	}

	public boolean isAborted() {
		return aborted;
	}

	/** The error of the last failed probe, 0 if none failed. */
	public int getPingErrorCode() {
		return pingErrorCode;
	}

	/** 0 when at least one probe answered. */
	public int getPingResultCode() {
		return pingResultCode;
	}

	/** Mean round trip in ms. */
	public int getPing() {
		return ping;
	}

	/** Best round trip in ms, 0 if none. */
	public int getMinPing() {
		return minPing;
	}

	private interface Step {
		/** Runs on the worker thread and returns the end code. */
		int run(int myRun);
	}

	private static int endCode(int stepNo) {
		switch (stepNo) {
		case 1:
			return 100;
		case 2:
			return 200;
		case 5:
			return 300;
		default:
			return 10;
		}
	}

	private void resetResults() {
		errorCode = 0;
		pingErrorCode = 0;
		pingResultCode = 0;
		aborted = false;
		downloadRate = 0;
		uploadRate = 0;
		ping = 0;
		minPing = 0;
		downloadOk = false;
		uploadOk = false;
		stored = false;
		resultUpload = null;
		fbId = null;
		fbValid = false;
		fbDownload = 0;
		fbUpload = 0;
		fbPing = 0;
	}

	private synchronized void begin(final int stepNo, final int endCode, boolean enabled, final Step body) {
		cancel();
		if (aborted || !enabled || ((stepNo == 1 || stepNo == 2) && errorCode != 0)) {
			// a step after an abort or a failure ends at once; so does a disabled one
			emit(aborted && stepNo == 5 ? 310 : endCode, 0, 0);
			return;
		}
		step = stepNo;
		final int myRun = run;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				int code = endCode;
				try {
					code = body.run(myRun);
				} catch (RuntimeException e) {
					log(e);
					if (stepNo == 5) {
						pingResultCode = ERROR_IO;
						pingErrorCode = ERROR_IO;
					} else if (stepNo != 8) {
						errorCode = ERROR_IO;
					}
				}
				finish(myRun, code);
			}
		}, "SpeedTest-" + stepNo);
		worker.start();
	}

	private synchronized boolean isCurrent(int myRun) {
		return myRun == run && step != -1;
	}

	private synchronized void finish(int myRun, int code) {
		if (isCurrent(myRun)) {
			step = -1;
			worker = null;
			connection = null;
			emit(code, 0, 0);
		}
	}

	/** Ends the running step silently: its worker no longer counts. */
	private void cancel() {
		run++;
		step = -1;
		HttpURLConnection c = connection;
		connection = null;
		if (c != null) {
			c.disconnect();
		}
		Thread w = worker;
		worker = null;
		if (w != null) {
			w.interrupt();
		}
	}

	private void emit(int code, int progress, int rate) {
		Handler h = handler;
		if (h != null) {
			h.obtainMessage(code, progress, rate).sendToTarget();
		}
	}

	private void emitIfCurrent(int myRun, int code, int progress, int rate) {
		synchronized (this) {
			if (isCurrent(myRun)) {
				emit(code, progress, rate);
			}
		}
	}

	private void dispatch(Message msg) {
		if (released) {
			return;
		}
		switch (msg.what) {
		case 1:
			storeResult();
			break;
		case 600:
			waitForFeedback();
			break;
		default:
			SpeedTestListener l = listener;
			if (l != null) {
				l.onTestEvent(msg.what, msg.arg1, msg.obj instanceof Integer ? (Integer) msg.obj : msg.arg2);
			}
			break;
		}
	}

	private void readNetwork() {
		networkType = "wlan";
		networkDetail = "";
		try {
			if (CellInfoEncoder.isMobileConnection()) {
				networkType = "mobile";
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				networkDetail = CellInfoEncoder.getNetworkTypeName(tm.getNetworkType());
			}
		} catch (Exception e) {
			log(e);
		}
	}

	private String findServerUrl() {
		String url = null;
		ErrorReporter reporter = ErrorReporter.getInstance();
		if (reporter != null) {
			url = reporter.getConfigValue(SERVER_URL_KEY);
		}
		if (url == null || url.trim().length() == 0) {
			int id = context.getResources().getIdentifier(SERVER_URL_RESOURCE, "string", context.getPackageName());
			url = id != 0 ? context.getString(id) : null;
		}
		return url == null ? null : url.trim();
	}

	/** Step 0: finds the test server while ticking 1001; forwards the server's config as 2000. */
	private int lookup(final int myRun) {
		Thread ticker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (isCurrent(myRun)) {
						emitIfCurrent(myRun, 1001, 0, 0);
						Thread.sleep(TICK_INTERVAL);
					}
				} catch (InterruptedException e) {
					// lookup done
				}
			}
		}, "SpeedTest-tick");
		ticker.start();
		try {
			baseUrl = findServerUrl();
			if (baseUrl == null || baseUrl.length() == 0) {
				errorCode = ERROR_NO_SERVER;
				return 10;
			}
			testServerUrl = baseUrl;
			if (config.serverLookupEnabled) {
				JSONObject answer = new JSONObject(new String(request(baseUrl + "servers", null), "UTF-8"));
				testServerUrl = answer.getJSONArray("servers").getJSONObject(0).getString("url");
				JSONObject serverConfig = answer.optJSONObject("config");
				Handler outer = outerHandler;
				if (serverConfig != null && outer != null && isCurrent(myRun)) {
					Message msg = outer.obtainMessage(2000);
					Bundle data = new Bundle();
					data.putString("SPEEDTEST_DISCLAIMER_TEXT", serverConfig.toString());
					msg.setData(data);
					msg.sendToTarget();
				}
			}
			return 1000;
		} catch (Exception e) {
			log(e);
			errorCode = e instanceof HttpStatusException ? ERROR_HTTP : ERROR_IO;
			return 10;
		} finally {
			ticker.interrupt();
		}
	}

	private static final class HttpStatusException extends IOException {
		HttpStatusException(int status) {
			super("HTTP " + status);
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		c.setUseCaches(false);
		return c;
	}

	/** GET, or POST of a JSON body; returns the response body. The connection stays open for reuse. */
	private byte[] request(String url, String jsonBody) throws IOException {
		HttpURLConnection c = open(url);
		try {
			if (jsonBody != null) {
				byte[] body = jsonBody.getBytes("UTF-8");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json");
				c.setFixedLengthStreamingMode(body.length);
				OutputStream out = c.getOutputStream();
				out.write(body);
				out.close();
			}
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new HttpStatusException(c.getResponseCode());
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] temp = new byte[4096];
			int read;
			while ((read = in.read(temp)) > 0) {
				buffer.write(temp, 0, read);
			}
			in.close();
			return buffer.toByteArray();
		} catch (IOException e) {
			c.disconnect();
			throw e;
		}
	}

	/**
	 * Downloads or uploads up to size bytes, for at most TRANSFER_TIME_LIMIT, emitting progressCode
	 * every EVENT_INTERVAL and lastCode at the end. Returns the rate in kbit/s (8 * bytes / ms), or
	 * -1 after setting errorCode.
	 */
	private int transfer(int myRun, boolean upload, int size, int progressCode, int lastCode) {
		long bytes = 0;
		HttpURLConnection c = null;
		try {
			c = open(upload ? testServerUrl + "upload" : testServerUrl + "download?bytes=" + size);
			synchronized (this) {
				if (!isCurrent(myRun)) {
					return -1;
				}
				connection = c;
			}
			byte[] buffer = new byte[16 * 1024];
			long start;
			long lastEvent;
			if (upload) {
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				c.setRequestProperty("Content-Type", "application/octet-stream");
				c.setFixedLengthStreamingMode(size);
				start = System.nanoTime();
				lastEvent = start;
				OutputStream out = c.getOutputStream();
				while (bytes < size) {
					int n = (int) Math.min(buffer.length, size - bytes);
					out.write(buffer, 0, n);
					bytes += n;
					long now = System.nanoTime();
					if (now - lastEvent >= EVENT_INTERVAL * 1000000L) {
						lastEvent = now;
						emitIfCurrent(myRun, progressCode, percent(bytes, size, now - start), rate(bytes, now - start));
					}
				}
				out.close();
				if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new HttpStatusException(c.getResponseCode());
				}
				c.getInputStream().close();
			} else {
				if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new HttpStatusException(c.getResponseCode());
				}
				start = System.nanoTime();
				lastEvent = start;
				InputStream in = c.getInputStream();
				int n;
				while ((n = in.read(buffer)) > 0) {
					bytes += n;
					long now = System.nanoTime();
					if (now - lastEvent >= EVENT_INTERVAL * 1000000L) {
						lastEvent = now;
						emitIfCurrent(myRun, progressCode, percent(bytes, size, now - start), rate(bytes, now - start));
					}
					if (now - start >= TRANSFER_TIME_LIMIT * 1000000L) {
						break;
					}
				}
				in.close();
				if (bytes == 0) {
					throw new IOException("no data");
				}
			}
			c.disconnect();
			int result = rate(bytes, System.nanoTime() - start);
			emitIfCurrent(myRun, lastCode, 100, result);
			return result;
		} catch (IOException e) {
			log(e);
			if (c != null) {
				c.disconnect();
			}
			if (isCurrent(myRun) && progressCode != 11) {
				errorCode = e instanceof HttpStatusException ? ERROR_HTTP : ERROR_IO;
			}
			return -1;
		}
	}

	private static int percent(long bytes, long size, long nanos) {
		long byBytes = bytes * 100 / size;
		long byTime = nanos / (TRANSFER_TIME_LIMIT * 10000L);
		return (int) Math.min(100, Math.max(byBytes, byTime));
	}

	private static int rate(long bytes, long nanos) {
		double ms = Math.max(nanos / 1000000.0, 1.0);
		return (int) Math.min(Integer.MAX_VALUE, bytes * 8 / ms);
	}

	/** Step 5: PING_PROBES requests to the ping resource. */
	private int pingServer(int myRun) {
		emitIfCurrent(myRun, 310, 0, 0);
		long sum = 0;
		int answered = 0;
		int best = 0;
		for (int i = 0; i < PING_PROBES && isCurrent(myRun); i++) {
			try {
				long start = System.nanoTime();
				request(testServerUrl + "ping", null);
				int rtt = (int) Math.max(1, (System.nanoTime() - start + 999999) / 1000000);
				sum += rtt;
				answered++;
				best = best == 0 ? rtt : Math.min(best, rtt);
				emitIfCurrent(myRun, 313, (i + 1) * 100 / PING_PROBES, 0);
			} catch (IOException e) {
				log(e);
				pingErrorCode = e instanceof HttpStatusException ? ERROR_HTTP : ERROR_IO;
				emitIfCurrent(myRun, 303, (i + 1) * 100 / PING_PROBES, 0);
			}
			try {
				Thread.sleep(PING_INTERVAL);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (answered > 0) {
			ping = (int) (sum / answered);
			minPing = best;
			pingResultCode = 0;
		} else {
			pingResultCode = ERROR_IO;
			if (pingErrorCode == 0) {
				pingErrorCode = ERROR_IO;
			}
		}
		emitIfCurrent(myRun, 304, 100, 0);
		return 300;
	}

	/** Message 1: stores a test whose download and upload went well, once, and posts it. */
	private void storeResult() {
		if (stored || aborted || errorCode != 0 || !downloadOk || !uploadOk) {
			return;
		}
		stored = true;
		final SpeedTestResult result = new SpeedTestResult();
		result.setTimestamp(timestamp);
		result.setNetworkType(networkType);
		result.setNetworkDetail(networkDetail);
		result.setDownloadRaw(downloadRate);
		result.setUploadRaw(uploadRate);
		double shownPing = minPing > 0 ? minPing : ping;
		result.setPingValue(shownPing);
		result.setPingRaw(shownPing);
		Location location = ErrorReporter.getLastLocation();
		if (location != null) {
			result.setLatitude(location.getLatitude());
			result.setLongitude(location.getLongitude());
		}
		ErrorReporter reporter = ErrorReporter.getInstance();
		if (reporter != null) {
			reporter.addSpeedTestResult(result);
		}
		if (config.resultUploadEnabled && baseUrl != null) {
			resultUpload = new Thread(new Runnable() {
				@Override
				public void run() {
					postResult(result);
				}
			}, "SpeedTest-result");
			resultUpload.start();
		}
	}

	private void postResult(SpeedTestResult result) {
		try {
			int[] mccMnc = CellInfoEncoder.getMccMnc();
			JSONObject body = new JSONObject();
			body.put("timestamp", result.getTimestamp());
			body.put("networkType", result.getNetworkType());
			body.put("networkDetail", result.getNetworkDetail());
			body.put("download", result.getDownloadSpeed());
			body.put("upload", result.getUploadSpeed());
			body.put("ping", result.getPing());
			body.put("latitude", result.getLatitude());
			body.put("longitude", result.getLongitude());
			body.put("mcc", mccMnc[0]);
			body.put("mnc", mccMnc[1]);
			JSONObject answer = new JSONObject(new String(request(baseUrl + "result", body.toString()), "UTF-8"));
			fbDownload = answer.optInt("download");
			fbUpload = answer.optInt("upload");
			fbPing = answer.optInt("ping");
			fbValid = answer.optBoolean("valid");
			fbId = answer.optString("id");
		} catch (Exception e) {
			log(e);
			fbValid = false;
		}
	}

	/** Message 600: waits for the result upload, then emits 601 (fb* tell whether it worked). */
	private void waitForFeedback() {
		final Thread upload = resultUpload;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (upload != null) {
					try {
						upload.join(FEEDBACK_WAIT);
					} catch (InterruptedException e) {
						// answer now
					}
				}
				emit(601, 0, 0);
			}
		}, "SpeedTest-feedback").start();
	}

	private void log(Exception e) {
		if (config.loggingEnabled || config.debugMode) {
			Log.w(TAG, e);
		}
	}
}
