/*
 * Logs JVM heap limits and usage in whole mebibytes under the caller's tag.
 */
package com.syrero.polygonmaker;

import com.syrero.android.logger.Logger;

public class GeneralUtils {

  /**
   * Bytes per mebibyte; long division truncates, so 1.9 MiB logs as 1.
   */
  private static final long mbFactor = 1024L * 1024L;

  public static void printCurrentMemoryUsage(String loggingClass) {

    Runtime runTime = Runtime.getRuntime();

    Logger.d(loggingClass, "Max Memory:" + runTime.maxMemory() / mbFactor);

    Logger.d(loggingClass, "Total Memory:" + runTime.totalMemory() / mbFactor);

    Logger.d(loggingClass, "Free Memory:" + runTime.freeMemory() / mbFactor);

  }
}
