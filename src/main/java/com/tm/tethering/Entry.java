package com.tm.tethering;

/**
 * Traffic of one app (one uid): its name and its received and sent bytes.
 */
public final class Entry {

	public String name;
	public long download;
	public long upload;
}
