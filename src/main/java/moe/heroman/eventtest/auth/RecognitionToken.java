package moe.heroman.eventtest.auth;

import java.util.ArrayList;

/**
 * RecognitionToken — an activated recognition config: its node slot names and their four stored ints, in order,
 * and the config (namespace, guid) they are read again from after a write of the store (NativeAuth's count).
 */
public final class RecognitionToken {

    String ns;
    String guid;
    int writes;

    final ArrayList<String> slots = new ArrayList<>();
    final ArrayList<int[]> rects = new ArrayList<>();
}
