/*
 * Stand-in for the BugSense crash-report service, which no registry serves here. setup only
 * records that it was called; nothing is sent anywhere.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

	public static void setup(Context context, String apiKey) {
		Log.i("BugSense", "crash reporting stand-in set up for " + context.getPackageName());
	}
}
