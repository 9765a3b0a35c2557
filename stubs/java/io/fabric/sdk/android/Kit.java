// Stand-in for Fabric's Kit (the Fabric SDK is not served): the type of the plug-ins that Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
