/*
 * Fills a SparseObjectMap with random int keys, negative ones included, and checks it against a
 * HashMap.
 */
package app.crossword;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.*;

class SparseObjectMapTest {

    @Test
    void sparseMapKeepsEveryKeyPastItsFirstCapacity() {
        SparseObjectMap map = new SparseObjectMap();
        Map<Integer, String> expected = new HashMap<Integer, String>();
        // Seed 7 keeps the keys the same on every run; with 2000 possible keys, 300 draws hold
        // some repeats, whose later value must win as in the HashMap.
        Random random = new Random(7);
        for (int i = 0; i < 300; i++) {
            int key = random.nextInt(2000) - 1000;
            map.put(key, "v" + i);
            expected.put(key, "v" + i);
        }
        for (int key = -1000; key < 1000; key++) {
            assertEquals(expected.get(key), map.get(key));
            // An absent key gives null from get(key) and the given default from get(key, default).
            if (!expected.containsKey(key)) assertEquals("none", map.get(key, "none"));
        }
    }
}
