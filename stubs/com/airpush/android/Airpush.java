// Stand-in for the Airpush ad SDK (an ad service, not rebuilt): the constructor that
// MenuPrincipal calls, doing nothing.
package com.airpush.android;

import android.content.Context;

public class Airpush {

	public Airpush(Context context, String appId, String apiKey, boolean test, boolean enableSdk, boolean enableIcon) {
	}
}
