package tv.buka.other;

import java.util.Collection;

/**
 * Decides to which references will be put in memory cache
 */
interface MemoryCacheAware<K, V> {

	/**
	 * Reports through its boolean result whether the value was stored.
	 */
	boolean put(K key, V value);

	V get(K key);

	void remove(K key);

	Collection<K> keys();

	void clear();
}
