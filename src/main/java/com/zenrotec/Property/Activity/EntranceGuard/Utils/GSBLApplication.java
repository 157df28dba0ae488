/*
 * Keeps the running Application object in a static field so other code can reach it through
 * getInstance.
 */
package com.zenrotec.Property.Activity.EntranceGuard.Utils;

import android.app.Application;

public class GSBLApplication extends Application {
	private static GSBLApplication instance;

	public static GSBLApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
