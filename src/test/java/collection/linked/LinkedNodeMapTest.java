package collection.linked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LinkedNodeMapTest {
    /** Links the entries in insertion order through the map's public fields, as put would. */
    static LinkedNodeMap mapOf(String... keys) {
        LinkedNodeMap map = new LinkedNodeMap();
        for (String key : keys) {
            Node node = new Node(key, key.toLowerCase());
            if (map.tail == null) {
                map.head = node;
            } else {
                map.tail.next = node;
                node.prev = map.tail;
            }
            map.tail = node;
            map.size++;
        }
        return map;
    }

    @Test
    public void iteratesInInsertionOrderWhileEntriesAreRemoved() {
        LinkedNodeMap map = mapOf("A", "B", "C", "D");
        List<Object> seen = new ArrayList<>();
        Iterator it = map.iterator();
        seen.add(((Node) it.next()).getKey());
        assertEquals("b", map.removeKey("B"));
        seen.add(((Node) it.next()).getKey());
        assertEquals("d", map.removeKey("D"));
        assertFalse(it.hasNext());
        assertNull(map.removeKey("X"));

        assertEquals(List.of("A", "C"), seen);
        assertEquals("[A=a, C=c]", map.toString());
        assertEquals(mapOf("A", "C"), map);
        assertEquals(mapOf("A", "C").hashCode(), map.hashCode());
        assertFalse(mapOf("C", "A").equals(map));
        assertEquals("c", map.findNode("C").getValue());
    }
}
