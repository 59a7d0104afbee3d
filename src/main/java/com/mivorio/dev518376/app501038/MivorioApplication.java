/*
 * Stores the application object in a static field when it is created, so code without a Context
 * can reach resources. getInstance returns null before onCreate runs.
 */
package com.mivorio.dev518376.app501038;

import android.app.Application;

/**
 * The application class named in the manifest; getInstance() gives the running application.
 */
public class MivorioApplication extends Application {
	private static MivorioApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MivorioApplication getInstance() {
		return instance;
	}
}
