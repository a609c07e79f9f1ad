package com.tm.tethering;

/**
 * Four counters, mobile and Wi-Fi rx/tx, all zero after construction.
 */
public final class Totals {

	public long mobileRx;
	public long mobileTx;
	public long wifiRx;
	public long wifiTx;
	/** Copied along with the counters; nothing sets them. */
	public long startTime;
	public long endTime;

	public Totals(){
		reset();
	}

	/**
	 * Adds the four counters of o to these.
	 */
	public final void add(Totals o){
		this.mobileRx += o.mobileRx;
		this.mobileTx += o.mobileTx;
		this.wifiRx += o.wifiRx;
		this.wifiTx += o.wifiTx;
	}

	/**
	 * Takes over all fields of o.
	 */
	public final void copyFrom(Totals o){
		this.mobileRx = o.mobileRx;
		this.mobileTx = o.mobileTx;
		this.wifiRx = o.wifiRx;
		this.wifiTx = o.wifiTx;
		this.startTime = o.startTime;
		this.endTime = o.endTime;
	}

	/**
	 * Reinitialize the totals with 0.
	 */
	final void reset(){
		this.mobileRx = 0L;
		this.mobileTx = 0L;
		this.wifiRx = 0L;
		this.wifiTx = 0L;
	}

}
