/*
 * Vibrates the device once for the given number of milliseconds, through a static helper that
 * cannot be instantiated, and does nothing when no vibrator service is returned.
 */
package com.melrizo.android.games.Lines.ServiceManagers;

import android.content.Context;
import android.os.Vibrator;

public class VibratorServiceManager {
	private VibratorServiceManager() {

	}
	
	public static void StartVibrate(Context context, long milliseconds) {
		Vibrator vib = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
		if (vib != null) {
			vib.vibrate(milliseconds);
		}
	}
}
