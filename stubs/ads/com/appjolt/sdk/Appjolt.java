// Stand-in for the Appjolt SDK, which no registry serves: the members the app calls, doing nothing.
package com.appjolt.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class Appjolt {

	public static void init(Application application) {
	}

	// This stand-in never treats the app as installed from Google Play, so no EULA is asked for.
	public static boolean isGooglePlayInstall(Context context) {
		return false;
	}

	public static void showEULA(Activity activity) {
	}
}
