package com.syrero.polygonmaker;

import java.math.BigInteger;

public class MathUtils {

  /**
   * The result is never negative. gcd(0, 0) is 0, which makes aspectRatio divide by zero.
   */
  public static int gcd(int p, int q) {
    BigInteger b1 = new BigInteger("" + p);
    BigInteger b2 = new BigInteger("" + q);
    BigInteger gcd = b1.gcd(b2);
    return gcd.intValue();
  }

  public static int[] aspectRatio(int width, int height) {
    int k1, k2;

    // Compute GCD of width and height
    int gcd = gcd(width, height);

    // Divide both width and height by GCD to get aspect ratio
    k1 = width / gcd;
    k2 = height / gcd;
    return new int[]{k1, k2};
  }

  /**
   * Cantor pairing of the reduced ratio: 1920x1080 reduces to 16:9, giving 25*26/2 + 9 = 334.
   */
  public static int uniqueAspectRatioNumber(int width, int height) {
    int[] aspect = aspectRatio(width, height);
    int k1 = aspect[0];
    int k2 = aspect[1];

    // Cantor pairing function
    return (k1 + k2) * (k1 + k2 + 1) / 2 + k2;
  }

  public static double quadBezierValue(float start, float control, float end, float t) {
    return Math.pow(1 - t, 2) * start + 2 * (1 - t) * t * control + Math.pow(t, 2) * end;
  }
}
