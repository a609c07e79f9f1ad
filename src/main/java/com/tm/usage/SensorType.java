/*
 * Integer-coded sensor kinds; SignalMonitor tags accepted proximity and light events with them.
 */
package com.tm.usage;

enum SensorType
{
	UNKNOWN(-1),
	PROX(0),
	LIGHT(1),
	GYRO(2),
	ACC(3),
	ROT(4),
	MAGN(5),
	SIG(6),
	WIFI(7),
	BtnLoc(8),
	BtnMob(9);
	
	private final int code;

	SensorType(final int code) {
		this.code = code;
	}
	
}
