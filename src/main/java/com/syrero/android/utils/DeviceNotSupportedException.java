/*
 * Checked exception with no message, cause or extra state of its own.
 */
package com.syrero.android.utils;

public class DeviceNotSupportedException extends Exception {
}
