package com.syrero.imagepicker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syrero.android.logger.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Decodes image files at a power-of-two sample size, then scales the result so both sides reach
 * the requested minimums with the aspect ratio kept.
 */
public class BitmapUtils {


    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * Decode and sample down a bitmap from a file to the requested width and height.
     *
     * @param file      The file to read the bitmap from
     * @param minWidth  The minimum target width of canvas
     * @param minHeight The minimum target height of canvas
     * @return A bitmap sampled down from the original with the same aspect ratio and dimensions that are equal to or greater than the requested width and height
     * @throws IOException when the file cannot be decoded
     */
    public static Bitmap centerFitTarget(File file, float minWidth, float minHeight) throws IOException {

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

        // Starting at Float.MAX_VALUE makes the sampling loop run at least once.
        float photoPrevW = Float.MAX_VALUE;
        float photoPrevH = Float.MAX_VALUE;

        Logger.d(TAG, "Asked to sample for minWidth:" + minWidth + " minHeight:" + minHeight);

        // Read only the bounds, doubling the sample size until the image gets too small
        bmOptions.inJustDecodeBounds = true;
        int iterations = 0;
        // Each pass reads only the header with inSampleSize 1, 2, 4, 8 and so on. The loop stops
        // at the first size where a sampled side no longer exceeds its bound.
        while (photoPrevW > minWidth && photoPrevH > minHeight) {
            bmOptions.inSampleSize = (int) Math.pow(2, iterations++);
            BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);

            photoPrevW = bmOptions.outWidth;
            photoPrevH = bmOptions.outHeight;

            Logger.d(TAG, "Sample with scale:" + bmOptions.inSampleSize + " output, prevWidth:" + photoPrevW + " prevHeight:" + photoPrevH);
        }

        // The last pass was already too small, so the sample size steps back one halving. If the
        // first pass already stopped the loop, the size becomes 0, which BitmapFactory treats as
        // 1.
        bmOptions.inJustDecodeBounds = false;
        // Decode the bitmap with the last sample size that was still large enough
        bmOptions.inSampleSize /= 2;
        Logger.d(TAG, "Decoding with scale:" + bmOptions.inSampleSize);
        // This returns null when the file cannot be decoded.
        Bitmap compressed = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
        if (compressed == null) {
            throw new IOException("Cannot decode " + file);
        }

        Logger.d(TAG, "Compressing started to  with  outWidth:" + compressed.getWidth() + " outHeight:" + compressed.getHeight());
        Logger.d(TAG, "Now time to scale it properly");


        float finalW;
        float finalH;

        // For example, a 2000x1500 sample with minimums 1000x1000 first tries 1000x750. The height
        // is then raised to 1000, giving 1333.33x1000, which is rounded up to 1334x1000. Square
        // images take the else branch.
        if (compressed.getWidth() > compressed.getHeight()) {

            // Try minWidth and see
            finalW = minWidth;
            finalH = compressed.getHeight() * finalW / compressed.getWidth();

            if (finalH < minHeight) {
                finalH = minHeight;

                // Then finalW automatically gets greater than minWidth
                finalW = compressed.getWidth() * finalH / compressed.getHeight();
            }
        } else {

            // Try minHeight and see
            finalH = minHeight;
            finalW = compressed.getWidth() * finalH / compressed.getHeight();

            if (finalW < minWidth) {
                finalW = minWidth;

                // Then finalH automatically gets greater than minHeight
                finalH = compressed.getHeight() * finalW / compressed.getWidth();
            }
        }

        Logger.d(TAG, "Finally scaling down to:" + (int) Math.ceil(finalW) + "x" + (int) Math.ceil(finalH));
        // Rounding up keeps each side at or above its minimum after the float-to-int conversion.
        // Filtering is on for a smoother downscale.
        return Bitmap.createScaledBitmap(compressed, (int) Math.ceil(finalW), (int) Math.ceil(finalH), true);
    }

    /**
     * Computes the dimensions a bitmap from a file would get when sampled down to the requested width and height,
     * without decoding its pixels.
     *
     * @param file      The file to read the bitmap bounds from
     * @param minWidth  The minimum target width of canvas
     * @param minHeight The minimum target height of canvas
     * @return The width and height, with the same aspect ratio as the original, that are equal to or greater than the requested width and height
     */
    public static int[] centerFitTargetBoundsOnly(File file, float minWidth, float minHeight) {

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

        float photoPrevW = Float.MAX_VALUE;
        float photoPrevH = Float.MAX_VALUE;

        // Adding the thread name to the tag keeps log lines from concurrent calls apart.
        String tag = TAG + ":" + Thread.currentThread().getName();
        Logger.d(tag, "Asked to sample for minWidth:" + minWidth + " minHeight:" + minHeight);

        // Read only the bounds, doubling the sample size until the image gets too small
        bmOptions.inJustDecodeBounds = true;
        int iterations = 0;
        while (photoPrevW > minWidth && photoPrevH > minHeight) {
            bmOptions.inSampleSize = (int) Math.pow(2, iterations++);
            BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);

            photoPrevW = bmOptions.outWidth;
            photoPrevH = bmOptions.outHeight;

            Logger.d(tag, "Sample with scale:" + bmOptions.inSampleSize + " output, prevWidth:" + photoPrevW + " prevHeight:" + photoPrevH);
        }

        // This read is still bounds-only. It fills outWidth and outHeight at the chosen sample
        // size without allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        // Read the bounds with the last sample size that was still large enough
        bmOptions.inSampleSize /= 2;
        Logger.d(tag, "Decoding with scale:" + bmOptions.inSampleSize);
        BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);

        Logger.d(tag, "Compressing started to  with  outWidth:" + bmOptions.outWidth + " outHeight:" + bmOptions.outHeight);
        Logger.d(tag, "Now time to scale it properly");


        float finalW;
        float finalH;

        if (bmOptions.outWidth > bmOptions.outHeight) {

            // Try minWidth and see
            finalW = minWidth;
            finalH = bmOptions.outHeight * finalW / bmOptions.outWidth;

            if (finalH < minHeight) {
                finalH = minHeight;

                // Then finalW automatically gets greater than minWidth
                finalW = bmOptions.outWidth * finalH / bmOptions.outHeight;
            }
        } else {

            // Try minHeight and see
            finalH = minHeight;
            finalW = bmOptions.outWidth * finalH / bmOptions.outHeight;

            if (finalW < minWidth) {
                finalW = minWidth;

                // Then finalH automatically gets greater than minHeight
                finalH = bmOptions.outHeight * finalW / bmOptions.outWidth;
            }
        }

        Logger.d(tag, "Finally scaling down to:" + (int) Math.ceil(finalW) + "x" + (int) Math.ceil(finalH));
        // Same sizing as centerFitTarget, returned as {width, height}.
        return new int[]{(int) Math.ceil(finalW), (int) Math.ceil(finalH)};
    }
}
