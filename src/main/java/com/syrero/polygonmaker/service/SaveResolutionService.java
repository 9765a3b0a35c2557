package com.syrero.polygonmaker.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.IBinder;
import android.os.RemoteException;

import com.syrero.android.logger.Logger;
import com.syrero.polygonmaker.GeneralUtils;
import com.syrero.polygonmaker.model.PolyCanvasCompositeWrappers;
import com.syrero.polygonmaker.model.ResolutionConfig;

import java.io.FileOutputStream;

/**
 *
 * Service that is bound over IPC and exposes an IResolutionSaver binder.
 * The saver renders the given resolution configuration into a bitmap,
 * writes it as a JPEG to the given file and reports whether this succeeded.
 *
 */
public class SaveResolutionService extends Service {

    private static final String TAG = SaveResolutionService.class.getSimpleName();
    private IBinder mSaver = new IResolutionSaver.Stub() {

        /**
         * Renders the configuration and saves it as a JPEG file.
         * @param resolutionConfig - Configuration of the save presets such as resolution
         * @param pathToSave - Path where the detailed image is stored
         * @return - Whether the image was saved (true) or an error occurred (false)
         * @throws RemoteException
         */
        @Override
        public boolean save(String resolutionConfig, String pathToSave) throws RemoteException {
            // Stays true unless the JPEG fails to be written or one of the catch blocks runs.
            boolean success = true;
            try {
                ResolutionConfig config = ResolutionConfig.fromJson(resolutionConfig);
                GeneralUtils.printCurrentMemoryUsage(TAG);
                PolyCanvasCompositeWrappers wrapper = config.getPolyCanvasCompositeWrappers();
                wrapper.setmPolygonCanvas(wrapper.getPolygonCanvas().makeFlexible());

                // Create the output bitmap at the polygon's size

                Bitmap outputImage = Bitmap.createBitmap(Math.round(wrapper.getPolyWidth()),
                        Math.round(wrapper.getPolyHeight()),
                        Bitmap.Config.ARGB_8888);

                // Create a canvas that can be used to draw into the bitmap
                final Canvas canvas = new Canvas(outputImage);

                // The background is drawn before scaling, so it also fills the border margin.
                RectF imageRect = new RectF(0,0,canvas.getWidth(),canvas.getHeight());
                canvas.drawRect(imageRect, config.getPaintingConfiguration().getBackgroundPaint());

                // Shrinks the drawing about the centre to leave a border on each side. Example:
                // border 10 on a width of 1000 gives 1 - 20/1000 = 0.98, which is 980 px of
                // content with 10 px on each side.
                float scaleX = 1- (2*(config.getPaintingConfiguration().getBorderSize())/(imageRect.width()));
                float scaleY = 1- (2*(config.getPaintingConfiguration().getBorderSize())/(imageRect.height()));

                canvas.scale(scaleX, scaleY, imageRect.centerX(), imageRect.centerY());
                wrapper.draw(config.getPaintingConfiguration(),canvas);
                //Write the newly drawn image in form of a array of byte onto the file we pass
                try (FileOutputStream outputStream = new FileOutputStream(pathToSave)) {
                    // The stream is closed by try-with-resources even if compress throws.
                    success = outputImage.compress(Bitmap.CompressFormat.JPEG,
                            80, //quality
                            outputStream);
                }
                //Recycle the image we just created
                outputImage.recycle();

                // Request garbage collection
                System.gc();
                GeneralUtils.printCurrentMemoryUsage(TAG);
            } catch (OutOfMemoryError oom) {
                Logger.e(TAG, "Caught out of memory error",oom);
                // Summon GC
                System.gc();
                success = false;
            } catch (Exception e) {
                // This also covers a zero rounded width or height, which makes createBitmap throw
                // IllegalArgumentException.
                Logger.e(TAG, "Caught exception while saving resolution",e);
                success = false;
            }
            return success;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mSaver;
    }
}
