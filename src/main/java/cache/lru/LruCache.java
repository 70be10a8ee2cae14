/*
 * Keeps entries in memory and evicts the least recently accessed one as soon as the count exceeds
 * maxSize.
 */
package cache.lru;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内存内的LRUCache，不是文件存储
 */
public final class LruCache<K, V> extends LinkedHashMap<K, V> {

    public int maxSize = 256;

    public LruCache() {
        // accessOrder true moves an entry to the tail on each get or put, so the head is always
        // least recently used.
        super(256, 1.0f, true);
    }

    /**
     * 结合LinkedHashMap和accessOrder=true实现
     */
    @Override
    public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Checked after each insertion and removes at most one entry, so lowering maxSize trims
        // only one entry per later put.
        return size() > maxSize;
    }
}
