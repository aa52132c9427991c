/*
 * One process-wide setting, volatile so every thread sees the latest write, and reached from Java
 * as a static.
 */
package cache

object AdCache {
    /** How many loaded ads may wait in the cache. */
    @Volatile
    @JvmStatic
    var maxCacheSize = 5
}
