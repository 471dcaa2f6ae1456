/*
 * Loads typefaces from the app's assets once per path and keeps them in a static table for the
 * whole process, so later calls for the same path return the same Typeface object.
 */
package hk.alvanor.barcodecamera.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceCache
{
    private static final String TAG = TypefaceCache.class.getSimpleName();
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    private static Typeface loadTypeface(Context context, String assetPath) {
        // The lock covers both the check and the load, so two threads cannot create the same
        // typeface twice. A failed load is logged and returns null without caching anything, so
        // the next call tries the load again.
        synchronized(cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath + "' Error: " + e.getMessage());
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }

    public static Typeface getDefaultTypeface(Context c) {
        return loadTypeface(c, "fonts/Roboto-Regular.ttf");
    }
}
