/*
 * Checks the map and set builders in zze: maps built from key-value pairs, and sets built from
 * elements. Duplicates collapse, and every result refuses changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.android.gms.common.util.zze;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CollectionHelpersTest {
    @Test
    public void mapsHoldTheirPairsAndAreReadOnly() {
        // A repeated key keeps its last value, so 'a' maps to 2 and the map has two entries.
        assertEquals(Map.of("a", 2, "c", 3), zze.zza("a", 1, "a", 2, "c", 3));
        Map<String, Integer> six = zze.zza("a", 1, "b", 2, "c", 3, "d", 4, "e", 5, "f", 6);
        assertEquals(Map.of("a", 1, "b", 2, "c", 3, "d", 4, "e", 5, "f", 6), six);
        assertThrows(UnsupportedOperationException.class, () -> six.put("g", 7));
    }

    @Test
    public void setsCollapseDuplicatesAndAreReadOnly() {
        assertEquals(Set.of(), zze.zzb());
        assertEquals(Set.of("a"), zze.zzb("a"));
        assertEquals(Set.of("a", "b"), zze.zza("a", "b", "a"));
        assertEquals(Set.of("a", "b", "c"), zze.zzb("a", "b", "c", "a"));
        Integer[] many = new Integer[300];
        // Fills in 0 to 259 and then 0 to 39 again, so the set holds 260 distinct numbers.
        for (int i = 0; i < many.length; i++) many[i] = i % 260;
        Set<Integer> big = zze.zzb(many);
        assertEquals(260, big.size());
        assertThrows(UnsupportedOperationException.class, () -> big.add(1000));
        // Even a two-element set refuses additions.
        assertThrows(UnsupportedOperationException.class, () -> zze.zzb("a", "b").add("c"));
    }
}
