package com.zenvoro.dota2Soundboard;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import android.app.Application;

/// Starts ACRA so that ErrorReporter can take reports; no report server is set, so no report leaves the device
@ReportsCrashes(formKey = "")
public class dota2SoundboardApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// ACRA is started in Application.onCreate, so crashes in every activity of the app get
		// caught.
		ACRA.init(this);
	}
}
