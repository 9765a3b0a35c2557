package com.syrero.polygonmaker.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.syrero.android.logger.Logger;

import java.util.concurrent.CountDownLatch;

/**
 * This class is responsible for saving a particular image resolution to the app execution disk
 */
public class SaveResolutionCommand {

    private static final String TAG = SaveResolutionCommand.class.getSimpleName();

    private IResolutionSaver mResolutionSaver;
    private volatile boolean mIsBound = false;
    /**
     * A new latch is made on each save call. The connection callbacks are shared, so save calls on
     * one instance must not overlap.
     */
    private CountDownLatch mConnectionSignaler = null;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d(TAG, "OnServiceConnected");
            mResolutionSaver = IResolutionSaver.Stub.asInterface(service);
            mIsBound = true;
            mConnectionSignaler.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d(TAG, "OnServiceDisConnected");
            mIsBound = false;
        }
    };

    /**
     * Given list of image resolutions, an attempt is made to save all of them and on first success,
     * this function is forced to return
     * @param saveContext - The current application context
     * @param resolutionArray - Resolution configurations to try, in order
     * @param pathToSave - Path where the detailed image is stored
     * @return - Whether some resolution image is successfully saved (true) or not (false)
     */
    public boolean saveResolution(final Context saveContext, final String[] resolutionArray,
                                  final String pathToSave) {
        // Tries each configuration in order and stops at the first success. An empty array logs a
        // failure and returns false.
        for (int i = 0; i < resolutionArray.length; i++) {
            boolean success = saveResolution(saveContext,resolutionArray [i],pathToSave);
            if (success) {
                return success;
            } else {
                Logger.e(TAG,"Saving resolution index " + i +" failed");
            }
        }
        Logger.e(TAG,"Saving all resolutions failed, disaster surely");
        return false;
    }



    /**
     * Attempts to save the image by starting another service. No retrying in case there is an OOM
     * Exception or otherwise. This function is blocking and won't return till image saving is done
     * @param saveContext - The current application context
     * @param resolutionConfiguration - Configuration of the save presets such as resolution
     * @param pathToSave - Path where the detailed image is stored
     * @return - It returns whether the image is successfully saved (true) or not (false)
     */
    public boolean saveResolution(final Context saveContext, final String resolutionConfiguration, final String pathToSave) {

        // Must be created before bindService, because onServiceConnected counts it down.
        mConnectionSignaler = new CountDownLatch(1);

        final Intent bindIntent = new Intent(saveContext, SaveResolutionService.class);

        //Request binding to the save service
        final boolean bind_success = saveContext.getApplicationContext().bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        Logger.d(TAG, "Is bind service successful? " + bind_success);
        if (!bind_success) {
            return false;
        } else {
            try {
                // Waits with no timeout. ServiceConnection callbacks arrive on the main thread, so
                // calling this from the main thread would never return.
                mConnectionSignaler.await();
            } catch (InterruptedException e) {
                // After an interrupt the save is skipped unless the connection already arrived.
                Logger.e(TAG, "Interrupted connection signal",e);
            }

            boolean success = false;
            if (mIsBound && mResolutionSaver != null) {
                try {
                    success = mResolutionSaver.save(resolutionConfiguration, pathToSave);
                } catch (Exception e) {
                    Logger.d(TAG, "Exception while saving image resolution",e);
                }
            }

            // Unbinds only while still bound. A disconnect has already cleared the flag.
            if (mIsBound) {
                mIsBound = false;
                //Unbind from the service so the connection is not leaked
                saveContext.getApplicationContext().unbindService(mServiceConnection);
            }

            return success;
        }

    }

    //Unbinds the service if it is still bound
    public void cancel(final Context saveContext) {
        if (mIsBound) {
            mIsBound = false;
            Logger.d(TAG, "Unbinding service");
            saveContext.getApplicationContext().unbindService(mServiceConnection);
        }
    }
}
