// Stand-in for the StartApp ad SDK, which no registry serves: it shows no ad and reaches nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	/**
	 * This stub ignores every argument and does nothing.
	 */
	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
