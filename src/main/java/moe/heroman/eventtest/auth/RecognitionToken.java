package moe.heroman.eventtest.auth;

import java.util.ArrayList;

/** RecognitionToken — an activated recognition config: its node slot names and their four stored ints, in order. */
public final class RecognitionToken {

    final ArrayList<String> slots = new ArrayList<>();
    final ArrayList<int[]> rects = new ArrayList<>();
}
