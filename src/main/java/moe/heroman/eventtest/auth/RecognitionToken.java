package moe.heroman.eventtest.auth;

import java.util.ArrayList;

/**
 * RecognitionToken — an activated recognition config: its node slot names and their four stored ints, in order,
 * as activated, and the config (namespace, guid) whose current ones NativeAuth reads.
 */
public final class RecognitionToken {

    String ns;
    String guid;

    final ArrayList<String> slots = new ArrayList<>();
    final ArrayList<int[]> rects = new ArrayList<>();
}
