/*
 * Keeps an in-memory map from a string key to a list of model objects with an expiry time, reached
 * through one lazily created shared instance. Writers store a list with a time-to-live in seconds.
 * Readers get it back only while its expiry is still in the future. An expired or absent entry is
 * removed on read and reported as null, and entries can also be dropped one key at a time or all
 * together.
 */
package pellezo.schoolms.services;

import android.util.Log;

import pellezo.schoolms.model.MSObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MSCacheManager {
    private static MSCacheManager instance;
    private HashMap<String, MSCachedObject> cache = new HashMap<String, MSCachedObject>();

    // return instance of MSCacheManager
    public static MSCacheManager getInstance() {
        if (instance == null)
            return instance = new MSCacheManager();
        return instance;
    }

    // put data in cache
    public void putDataInCache(String key, List<MSObject> data, int ttlSec) {
        // A null key stores nothing; storing under an existing key replaces that entry and
        // restarts its expiry.
        if (key != null) {
            MSCachedObject cachedObject = new MSCachedObject(data, ttlSec);
            cache.put(key, cachedObject);
            Log.d("cache","Add Data in cache for key " + key);
        }
    }

    // get data cached for key
    public List<MSObject> cachedObjectForKey(String key) {
        List<MSObject> data = null ;
        if (key != null) {
            MSCachedObject cachedObject = cache.get(key);
            // The expiry must be strictly after now: with a ttl of 0, as in DEFAULT_TTLSEC, the
            // expiry equals the creation instant, so no later read ever returns the entry.
            if (cachedObject != null && cachedObject.getExpirationDate().after(new Date())) {
                Log.d("cache","Data found in cache for key " + key);
                return cachedObject.getData();
            } else {
                Log.d("cache","Invalid cache for key " + key);
                invalidateCacheForKey(key);
            }
        }
        // Reached only on a miss or a null key, so callers get null rather than an empty list.
        return data;
    }

    public void invalidateCacheForKey(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    public void invalidateCache() {
        cache.clear();
    }
}
