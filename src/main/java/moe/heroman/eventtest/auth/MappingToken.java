package moe.heroman.eventtest.auth;

/** MappingToken — proof that a mapping config was activated under the licence (NativeAuth.activateMapping). */
public final class MappingToken {

    final String ns;
    final String guid;

    MappingToken(String ns, String guid) {
        this.ns = ns;
        this.guid = guid;
    }
}
