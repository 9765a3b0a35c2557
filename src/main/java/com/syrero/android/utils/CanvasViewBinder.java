package com.syrero.android.utils;

import android.content.Context;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.syrero.android.logger.Logger;
import com.syrero.polygonmaker.model.PolygonCanvas;
import com.syrero.polygonmaker.view.PolygonTemplateView;
import com.google.gson.Gson;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Enum singleton that normalizes serialized canvases off the main thread and caches the results
 * keyed by the full serialized string.
 */
public enum CanvasViewBinder {

    instance;

    /**
     * Access-ordered map, so the eldest entry is the least recently used one. Past 100 entries,
     * that entry moves to the soft cache instead of being dropped.
     */
    private final HashMap<String, PolygonCanvas> sHardCanvasCache =
        new LinkedHashMap<String, PolygonCanvas>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
            @Override protected boolean removeEldestEntry(
                Map.Entry<String, PolygonCanvas> eldest) {
                if (size() > HARD_CACHE_CAPACITY) {
                    // Entries push-out of hard reference cache are transferred to
                    // soft reference cache
                    sSoftCanvasCache.put(eldest.getKey(), new SoftReference<PolygonCanvas>(eldest.getValue()));
                    return true;
                } else {
                    return false;
                }
            }
        };
    /**
     * Size of the hard cache.
     */
    private static final int HARD_CACHE_CAPACITY = 100;
    /**
     * caches soft references that may be discarded by the garbage collector
     */
    private static final ConcurrentHashMap<String, SoftReference<PolygonCanvas>> sSoftCanvasCache =
        new ConcurrentHashMap<String, SoftReference<PolygonCanvas>>(HARD_CACHE_CAPACITY / 2);
    private static final String TAG = CanvasViewBinder.class.getName();
    /**
     * Column width for the views
     */
    private int gridColumnWidth;
    /**
     * padding for each cell
     */
    private int gridPadding;
    private Gson mGson;

    private CanvasViewBinder() {
        mGson = new Gson();
    }

    /**
     * Must be called before the first bind, since the task reads the column width and padding
     * stored here.
     */
    public CanvasViewBinder setUp(Context context, int gridColumnWidth, int gridPadding) {
        this.gridColumnWidth = gridColumnWidth;
        this.gridPadding = gridPadding;
        return this;
    }

    /**
     * On a cache hit, any pending task for a different canvas is cancelled first. Otherwise it
     * could finish later and overwrite the cached canvas set here.
     */
    public void bind(String polygonCanvas, PolygonTemplateView view) {
        PolygonCanvas normalizedCanvas = getNormalizedCanvasFromCache(polygonCanvas);
        if (normalizedCanvas == null) {
            forceNormalize(polygonCanvas, view);
        } else {
            cancelNormalize(polygonCanvas, view);
            view.setPolyCanvas(normalizedCanvas);
        }
    }

    /**
     * Same as {@link #bind(String, PolygonTemplateView)} but not checking for a cached canvas
     * first.
     *
     * @param originalCanvas      The serialized canvas to normalize
     * @param polygonTemplateView The view to bind the normalized canvas to
     */
    private void forceNormalize(String originalCanvas, PolygonTemplateView polygonTemplateView) {
        // A null canvas clears the view and starts no task.
        if (originalCanvas == null) {
            polygonTemplateView.reset();
            return;
        }

        // If the same canvas is already being normalized for this view, nothing new is started.
        if (cancelNormalize(originalCanvas, polygonTemplateView)) {
            CanvasNormalizerTask task = new CanvasNormalizerTask(polygonTemplateView, originalCanvas);
            // The task is stored as the view's tag before it runs, so a later bind or the task
            // itself can tell whether it is still current.
            polygonTemplateView.setTag(task);
            task.execute(gridColumnWidth, gridPadding);
        }
    }

    /**
     * Returns true if the current normalize task can be cancelled.
     *
     * @param originalCanvas      The serialized canvas to normalize
     * @param polygonTemplateView The view the task will set the normalized to the view
     * @return True if old normalize task can be cancelled
     */
    private boolean cancelNormalize(String originalCanvas, PolygonTemplateView polygonTemplateView) {
        final CanvasNormalizerTask canvasNormalizerTask = getCanvasNormalizerTask(polygonTemplateView);
        if (canvasNormalizerTask != null) {
            final String canvas = canvasNormalizerTask.originalCanvas;
            // A pending task for another canvas is cancelled. A task for the same canvas is left
            // to finish.
            if ((canvas == null) || (!canvas.equals(originalCanvas))) {
                canvasNormalizerTask.cancel(true);
            } else {
                // The same canvas is already being normalized.
                return false;
            }
        }
        return true;
    }

    /**
     * @param polygonTemplateView Any view
     * @return Retrieve the currently active normalize task (if any) associated with this view. null if
     * there is no such task.
     */
    private CanvasNormalizerTask getCanvasNormalizerTask(PolygonTemplateView polygonTemplateView) {
        if (polygonTemplateView != null) {
            return ((CanvasNormalizerTask) polygonTemplateView.getTag());
        }
        return null;
    }

    private void addNormalizedCanvasToCache(String originalCanvas, PolygonCanvas canvas) {
        if (canvas != null) {
            synchronized (sHardCanvasCache) {
                sHardCanvasCache.put(originalCanvas, canvas);
            }
        }
    }

    /**
     * @param origCanvas
     * @return The normalized canvas corresponding to the serialized canvas if saved in the cache.
     */
    private PolygonCanvas getNormalizedCanvasFromCache(String origCanvas) {
        // First try the hard reference cache
        synchronized (sHardCanvasCache) {
            final PolygonCanvas normalizedCanvas = sHardCanvasCache.get(origCanvas);
            if (normalizedCanvas != null) {
                // Removing and re-inserting the entry keeps it as the most recently used.
                sHardCanvasCache.remove(origCanvas);
                sHardCanvasCache.put(origCanvas, normalizedCanvas);
                return normalizedCanvas;
            }
        }
        // Then try the soft reference cache
        // The concurrent map takes no null key, and a null canvas is never cached.
        SoftReference<PolygonCanvas> canvasReference = origCanvas == null ? null : sSoftCanvasCache.get(origCanvas);
        if (canvasReference != null) {
            final PolygonCanvas normalizedCanvas = canvasReference.get();
            if (normalizedCanvas != null) {
                return normalizedCanvas;
            } else {
                // Soft reference has been Garbage Collected
                sSoftCanvasCache.remove(origCanvas);
            }
        }
        return null;
    }

    public void clearCache() {
        sHardCanvasCache.clear();
        sSoftCanvasCache.clear();
    }

    /**
     * The actual AsyncTask that will asynchronously resize and normalize canvas templates.
     */
    public class CanvasNormalizerTask extends AsyncTask<Integer, Void, PolygonCanvas> {
        private final WeakReference<PolygonTemplateView> viewReference;
        private String originalCanvas;
        private float viewLeft;
        private float viewTop;

        /**
         * The view's position is read here, on the calling thread, rather than from the background
         * thread.
         */
        public CanvasNormalizerTask(PolygonTemplateView polyTemplateView, String originalCanvas) {
            viewReference = new WeakReference<>(polyTemplateView);
            this.originalCanvas = originalCanvas;
            this.viewLeft = polyTemplateView.getLeft();
            this.viewTop = polyTemplateView.getTop();
        }

        /**
         * Expects params as {column width, padding}, and the cell is square. Example: width 200,
         * padding 10 and a 4:3 canvas give w = h = 180 and a 180 x 135 target. At view origin 0,0
         * that is centred to the rect (10, 32.5, 190, 167.5).
         */
        @Override protected PolygonCanvas doInBackground(Integer... params) {
            int defaultPadding = params[1];
            int w = params[0] - defaultPadding * 2;
            int h = params[0] - defaultPadding * 2;
            float left = viewLeft + defaultPadding;
            float top = viewTop + defaultPadding;
            PolygonCanvas origPolyCanvas = mGson.fromJson(originalCanvas, PolygonCanvas.class);
            float widthAspect = origPolyCanvas.getWidth();
            float heightAspect = origPolyCanvas.getHeight();
            float targetWidth, targetHeight;
            if (widthAspect > heightAspect) {
                targetWidth = w;
                targetHeight = w * heightAspect / widthAspect;
            } else {
                targetHeight = h;
                targetWidth = h * widthAspect / heightAspect;
            }
            // Clamps so the target never exceeds w x h while keeping the aspect ratio.
            if (targetHeight > h) {
                targetHeight = h;
                targetWidth = h * widthAspect / heightAspect;
            }

            if (targetWidth > w) {
                targetWidth = w;
                targetHeight = w * heightAspect / widthAspect;
            }

            float x1 = left;
            float y1 = top;
            float x2 = x1 + w;
            float y2 = y1 + h;

            float bx = (x1 + x2) / 2;
            float by = (y1 + y2) / 2;

            x1 = bx - (targetWidth / 2);
            x2 = x1 + targetWidth;
            y1 = by - (targetHeight / 2);
            y2 = y1 + targetHeight;

            RectF cavnasRect = new RectF(x1, y1, x2, y2);
            return origPolyCanvas.normalize(cavnasRect);
        }

        @Override protected void onPostExecute(PolygonCanvas polygonCanvas) {
            // A cancelled result is dropped; null is not cached.
            if (isCancelled()) {
                polygonCanvas = null;
            }
            addNormalizedCanvasToCache(originalCanvas, polygonCanvas);
            if (viewReference != null) {
                final PolygonTemplateView polygonTemplateView = viewReference.get();
                final CanvasNormalizerTask canvasNormalizerTask =
                    getCanvasNormalizerTask(polygonTemplateView);
                // Change polyCanvas only if this task is still associated with the view
                if (this == canvasNormalizerTask) {
                    try {
                        polygonTemplateView.setPolyCanvas(polygonCanvas);
                    } catch (Exception e) {
                        Logger.w(TAG, "Ignoring errors", e);
                    }
                }
            }
        }
    }
}
