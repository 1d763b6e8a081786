// Stand-in for the Android support library's android.support.v4.util.LruCache: the framework's
// android.util.LruCache.
package android.support.v4.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {
    public LruCache(int maxSize) { super(maxSize); }
}
