/*
 * A plain holder for one speed-test result: each getter returns what its setter last wrote, with
 * no conversion or checks, so a result built without setLatitude and setLongitude reads as 0/0.
 */
package com.tm.speedtest;

/**
 * One finished speed test: speeds in kbit/s, ping in ms (0 means no measurement), and 0/0 as the
 * location when none was known.
 */
public class SpeedTestResult {
	private long timestamp;
	private String networkType;
	private String networkDetail;
	private int downloadSpeed;
	private int uploadSpeed;
	private double ping;
	private double latitude;
	private double longitude;
	private boolean checked;
	private boolean viewed;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/** "wlan" or "mobile". */
	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public String getNetworkDetail() {
		return networkDetail;
	}

	public void setNetworkDetail(String networkDetail) {
		this.networkDetail = networkDetail;
	}

	public int getDownloadSpeed() {
		return downloadSpeed;
	}

	/**
	 * Stores the value as given, so the caller must already pass kbit/s, and getDownloadSpeed
	 * reads it back unchanged; setUploadRaw works the same way.
	 */
	public void setDownloadRaw(int downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public int getUploadSpeed() {
		return uploadSpeed;
	}

	public void setUploadRaw(int uploadSpeed) {
		this.uploadSpeed = uploadSpeed;
	}

	public double getPing() {
		return ping;
	}

	/**
	 * setPingValue and setPingRaw both write ping, so whichever is called last decides what
	 * getPing returns.
	 */
	public void setPingValue(double ping) {
		this.ping = ping;
	}

	public void setPingRaw(double ping) {
		this.ping = ping;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Only ever sets viewed to true; no method here sets it back.
	 */
	public void markAsViewed() {
		viewed = true;
	}
}
