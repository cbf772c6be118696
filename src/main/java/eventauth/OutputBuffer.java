package eventauth;

import java.io.ByteArrayOutputStream;

/**
 * OutputBuffer — one open container of a BinaryWriter: an object (keyed) or an array, with the
 * bytes of its elements so far and their count. Closing it writes the container's tag and count
 * ahead of these bytes into the parent.
 */
public final class OutputBuffer {
    public final boolean keyed;
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public int count;

    public OutputBuffer(boolean keyed) {
        this.keyed = keyed;
    }
}
