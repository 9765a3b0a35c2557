// Stand-in for Fabric (the Fabric SDK is not served): starts the given kits and remembers them, sending nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

	private static final List<Kit> sKits = new ArrayList<>();

	public static synchronized void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			kit.onStart(context.getApplicationContext());
			sKits.add(kit);
		}
	}
}
