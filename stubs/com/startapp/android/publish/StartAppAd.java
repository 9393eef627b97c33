// Stand-in for the StartApp ad SDK, which no registry serves: it shows no ad and reaches nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}
}
