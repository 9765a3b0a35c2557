// Stand-in for Fabric's Kit (the Fabric SDK is not served): a plug-in that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

	protected Context mContext;

	/**
	 * Called once by Fabric.with with the application context.
	 */
	protected void onStart(Context context) {
		mContext = context;
	}
}
