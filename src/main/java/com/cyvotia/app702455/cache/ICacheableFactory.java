/*
 * Declares one method that makes a cacheable of type E for a key K.
 */
package com.cyvotia.app702455.cache;

public interface ICacheableFactory <K extends Comparable<K>, E extends ICacheable<K> > {
	E create(K key);
}
