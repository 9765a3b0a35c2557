// Stand-in for Fabric (the Fabric SDK is not served): takes the app's kits and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	public static void with(Context context, Kit... kits) {
		Log.i("Fabric", "Started " + kits.length + " kit(s) for " + context.getPackageName());
	}
}
