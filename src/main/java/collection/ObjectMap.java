/*
 * A HashMap subclass that adds no behaviour of its own; BaseParcel holds three of them.
 */
package collection;

import java.util.HashMap;

public class ObjectMap<K, V> extends HashMap<K, V> {
}
