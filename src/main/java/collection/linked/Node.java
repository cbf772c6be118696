package collection.linked;

import java.util.Map;

/** Node — one entry of {@link LinkedNodeMap}: a key/value pair linked to its neighbours. */
public class Node implements Map.Entry {

    public final Object key;
    public final Object value;
    public Node next;
    public Node prev;

    public Node(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Object setValue(Object value) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof Node && key.equals(((Node) o).key) && value.equals(((Node) o).value));
    }

    @Override
    public int hashCode() {
        return key.hashCode() ^ value.hashCode();
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
