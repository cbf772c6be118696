package moe.heroman.eventtest.auth;

import eventauth.JsonValue;

/** PatternToken — an activated recoil pattern: the parsed pattern, its intensity and the selected live loadout. */
public final class PatternToken {

    JsonValue pattern;
    byte[] intensity;
    int[] loadout;
}
