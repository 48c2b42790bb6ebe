/*
 * Builds small read-only maps and sets from a fixed list of arguments. Each builder asks zzh or
 * zzg for a backing collection sized to the argument count, fills it, and wraps it with
 * Collections.unmodifiableMap or unmodifiableSet, so callers get a view that throws
 * UnsupportedOperationException on writes. zzb chooses a builder by the length of its array.
 */
package com.google.android.gms.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import android.util.ArrayMap;
import android.util.ArraySet;

public final class zze {
    public static <K, V> Map<K, V> zza(K key1, V value1, K key2, V value2, K key3, V value3) {
        // Duplicate keys are not rejected: a later put replaces the earlier value, so the result
        // can hold fewer than three entries.
        Map map = zzh(3, false);
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> zza(K key1, V value1, K key2, V value2, K key3, V value3, K key4, V value4, K key5, V value5, K key6, V value6) {
        Map map = zzh(6, false);
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        map.put(key4, value4);
        map.put(key5, value5);
        map.put(key6, value6);
        return Collections.unmodifiableMap(map);
    }

    public static <T> Set<T> zza(T first, T second, T third) {
        // Equal elements collapse, so passing the same value twice yields a two-element set.
        Set set = zzg(3, false);
        set.add(first);
        set.add(second);
        set.add(third);
        return Collections.unmodifiableSet(set);
    }

    // Small collections use the array-backed set, larger ones a hash set
    private static <T> Set<T> zzg(int capacity, boolean ignored) {
        // Up to 256 entries use ArraySet. Above that, a HashSet with load factor 1.0 never rehashes
        // while it holds no more than the requested capacity.
        if (capacity <= 256) {
            return new ArraySet<T>(capacity);
        }
        return new HashSet(capacity, 1.0f);
    }

    public static <T> Set<T> zzb(T... items) {
        Set hashSet;
        // A null array throws NullPointerException here; lengths 0 and 1 use the JDK empty and
        // singleton sets instead of allocating a backing set.
        switch (items.length) {
            case 0:
                hashSet = Collections.emptySet();
                break;
            case 1:
                hashSet = Collections.singleton(items[0]);
                break;
            case 2:
                Object first = items[0];
                Object second = items[1];
                hashSet = zzg(2, false);
                hashSet.add(first);
                hashSet.add(second);
                hashSet = Collections.unmodifiableSet(hashSet);
                break;
            case 3:
                // Three items reuse the three-argument builder above.
                hashSet = zza(items[0], items[1], items[2]);
                break;
            case 4:
                Object item1 = items[0];
                Object item2 = items[1];
                Object item3 = items[2];
                Object item4 = items[3];
                hashSet = zzg(4, false);
                hashSet.add(item1);
                hashSet.add(item2);
                hashSet.add(item3);
                hashSet.add(item4);
                hashSet = Collections.unmodifiableSet(hashSet);
                break;
            default:
                // Five or more items land here; for example 300 items exceed 256, so zzg returns a
                // HashSet with capacity 300.
                hashSet = zzg(items.length, false);
                Collections.addAll(hashSet, items);
                hashSet = Collections.unmodifiableSet(hashSet);
                break;
        }
        return hashSet;
    }

    // Small collections use the array-backed map, larger ones a hash map
    private static <K, V> Map<K, V> zzh(int capacity, boolean ignored) {
        if (capacity <= 256) {
            return new ArrayMap<K, V>(capacity);
        }
        // Load factor 1.0 keeps the table from resizing until it holds more entries than the
        // requested capacity.
        return new HashMap(capacity, 1.0f);
    }
}
