package com.tm.monitoring;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one monitoring library user: its id and the config values given as
 * application meta-data in the manifest (for example "app.server.url").
 */
public final class Settings {
	/**
	 * Config key; "true" opts a new user in at the first start.
	 */
	static final String	KEY_DEFAULT_OPT_IN	= "app.optin.default";

	private final String				id;
	private final Map<String, String>	values;

	private Settings(String id, Map<String, String> values) {
		this.id = id;
		this.values = values;
	}

	public static Settings create(Context context, String id) {
		Map<String, String> values = new HashMap<String, String>();
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (metaData != null) {
				for (String key : metaData.keySet()) {
					values.put(key, String.valueOf(metaData.get(key)));
				}
			}
		} catch (PackageManager.NameNotFoundException ex) {
			// No meta-data: every value stays unset
		}
		return new Settings(id, values);
	}

	final String getId() {
		return id;
	}

	/**
	 * Null when the value is not set.
	 */
	final String getValue(String key) {
		return values.get(key);
	}
}
