package com.tm.tethering;

/**
 * Four counters, mobile and Wi-Fi rx/tx, all zero after construction.
 */
final class TrafficTotals {

	long mobileRx;
	long mobileTx;
	long wifiRx;
	long wifiTx;

	public TrafficTotals(){
		reset();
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
